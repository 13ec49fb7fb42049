/*
 * Dagger members injector for the comment dialog. Each injectMembers call asks the provider for a
 * CommentsDao and writes it into the fragment's package-visible field, which is why it sits in the
 * same package.
 */
package me.veldabex.boatpilot.screens.landmarkcomment;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.veldabex.boatpilot.core.domain.dao.CommentsDao;

public final class AddLandmarkCommentDialogFragment_MembersInjector implements MembersInjector<AddLandmarkCommentDialogFragment> {
	private final Provider<CommentsDao> mCommentsDaoProvider;

	public AddLandmarkCommentDialogFragment_MembersInjector(Provider<CommentsDao> mCommentsDaoProvider) {  
		this.mCommentsDaoProvider = mCommentsDaoProvider;
	}

	public static MembersInjector<AddLandmarkCommentDialogFragment> create(Provider<CommentsDao> mCommentsDaoProvider) {
		return new AddLandmarkCommentDialogFragment_MembersInjector(mCommentsDaoProvider);
	}

	@Override
	public void injectMembers(AddLandmarkCommentDialogFragment instance) {  
		// The provider is queried on every call, so whether instances are shared depends on the
		// binding's scope.
		injectMCommentsDao(instance, mCommentsDaoProvider.get());
	}

	/**
	 * Static so the component can assign the field directly without building an injector instance.
	 */
	public static void injectMCommentsDao(AddLandmarkCommentDialogFragment instance, CommentsDao mCommentsDao) {
		instance.mCommentsDao = mCommentsDao;
	}
}
