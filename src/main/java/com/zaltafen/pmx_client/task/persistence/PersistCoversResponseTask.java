/*
 * Parses a page of covers JSON and stores it under a category selection shared with the caller.
 * persistJson first copies the paging state and next-page link into the selection and saves it. It
 * then builds and stores category–cover relations, then stores the covers. The relation and cover
 * steps each log and swallow any exception, so one failing does not stop the other. Relations
 * cover each listed category plus the parent ids the database returns for it, with duplicates
 * removed by id string.
 */
package com.zaltafen.pmx_client.task.persistence;

import android.text.TextUtils;
import android.util.Log;

import com.zaltafen.pmx_client.callables.persistence.PersistCategoryCoverRelationsCallable;
import com.zaltafen.pmx_client.callables.persistence.PersistCoversCallable;
import com.zaltafen.pmx_client.database.DatabaseHelper;
import com.zaltafen.pmx_client.exceptions.json.LinkNotInJsonException;
import com.zaltafen.pmx_client.models.profile.CategoryCoverRelation;
import com.zaltafen.pmx_client.models.profile.CategorySelection;
import com.zaltafen.pmx_client.models.profile.Cover;
import com.zaltafen.pmx_client.models.profile.CoversContainer;
import com.zaltafen.pmx_client.task.BaseTask;
import com.zaltafen.pmx_client.utils.GsonHelper;

import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public class PersistCoversResponseTask extends BasePersistJsonResponseTask<CoversContainer> {
	
	private static final String LOG_TAG = PersistCoversResponseTask.class.getSimpleName();
	
	/**
	 * Mutated in place by updateCategorySelection, and the same object is handed to both
	 * persistence callables.
	 */
	protected CategorySelection mCategorySelection;
	
	public PersistCoversResponseTask(final CategorySelection categorySelection, 
			final BaseTask.TaskListener<CoversContainer> taskListener) {
		super(taskListener);
		mCategorySelection = categorySelection;
	}
	
	@Override
	protected CoversContainer parseJson(Reader reader) throws Exception {
		return GsonHelper.parseCoversContainerFromReader(reader);
	}
	
	@Override
	protected void persistJson(CoversContainer coversContainer) {
		// The selection is updated and saved before the relations and covers are written, so both
		// callables receive it with this page's values.
		updateCategorySelection(coversContainer);
		tryPersistCategoryCoverRelations(coversContainer);
		tryPersistCovers(coversContainer);
	}
	
	private void updateCategorySelection(final CoversContainer coversContainer) {
		mCategorySelection.mCurrentPageNumber = coversContainer.mCurrentPageNumber;
        mCategorySelection.mTotalPages = coversContainer.mTotalPages;
        trySetNextCoversUrlToCategorySelection(coversContainer);
        DatabaseHelper.createOrUpdateCategorySelection(mCategorySelection);
	}
	
	/**
	 * When the link is missing, mNextCoversUrl keeps whatever value it had before, and the failure
	 * is only logged.
	 */
	private void trySetNextCoversUrlToCategorySelection(final CoversContainer coversContainer) {
		try {
			mCategorySelection.mNextCoversUrl = coversContainer.getNextUrl();
		} catch (LinkNotInJsonException e) {
			Log.e(LOG_TAG, ":: trySetNextCoversUrlToCategorySelection ::", e);
		}
	}

	private void tryPersistCategoryCoverRelations(final CoversContainer coversContainer) {
		try {
			new PersistCategoryCoverRelationsCallable(getCategoryCoverRelations(coversContainer.getCovers()),
					mCategorySelection)
					.call();
		} catch (Exception e) {
			Log.e(LOG_TAG," :: tryPersistCategoryCoverRelations :: ",e);
		}
	}

	/**
	 * Example: a cover listing category 7 whose parents are [3, 1] yields relations for 3, 1 and
	 * 7, each keyed by selection id, category id and cover id. A second cover category sharing
	 * parent 3 adds no new relation for 3. The duplicate check scans the list each time, so cost
	 * grows with the square of the relation count.
	 */
	private List<CategoryCoverRelation> getCategoryCoverRelations(final List<Cover> covers) {
		List<CategoryCoverRelation> categoryCoverRelations = new ArrayList<CategoryCoverRelation>();
        for (final Cover cover : covers) {
            final List<Long> categoryIds = cover.getCategoryIdsFromJson();
            for (final long categoryId : categoryIds) {
                final List<Long> categoryAndParentIds = getCategoryAndParentIds(categoryId);
                for (final long categoryAndParentId : categoryAndParentIds) {
                    final CategoryCoverRelation relation = new CategoryCoverRelation(
                    		mCategorySelection.getId(), categoryAndParentId, cover.getId());
                    if (!isContained(categoryCoverRelations, relation)) {
                        categoryCoverRelations.add(relation);
                    }
                }
            }
        }
        return categoryCoverRelations;
	}

	private List<Long> getCategoryAndParentIds(final long categoryId) {
		// The returned list is appended to, so it must be mutable; the category itself ends up
		// last.
		final List<Long> categoryParentIds = DatabaseHelper.getCategoryParentIds(categoryId);
		categoryParentIds.add(categoryId);
		return categoryParentIds;
	}

	private boolean isContained(final List<CategoryCoverRelation> relations,
			final CategoryCoverRelation relation) {
		boolean contained = false;
		for (CategoryCoverRelation tmpRelation : relations) {
			// Relations count as equal when their id strings match; TextUtils.equals also treats
			// two nulls as equal.
			if (TextUtils.equals(tmpRelation.getIdString(), relation.getIdString())) {
				contained = true;
				break;
			}
		}
		return contained;
	}

	protected void tryPersistCovers(final CoversContainer coversContainer) {
		try {
			new PersistCoversCallable(coversContainer.getCovers(), mCategorySelection)
			.call();
		} catch (Exception e) {
			Log.e(LOG_TAG,":: tryPersistCategoryCovers ::",e);
		}
	}

	/**
	 * Cancelling has no effect on this task.
	 */
	@Override
	public void cancel() {
	}

}
