/*
 * Shows a dialog where the user types a comment for a landmark and saves it. create stores the
 * landmark id in the arguments, and onCreate injects the comments DAO. onCreateDialog builds the
 * Add/Cancel alert around a text field. On Add, the text is read on the UI thread. A background
 * thread then attaches the profile username and landmark id and hands the comment to the DAO. Both
 * buttons log an analytics event with the choice made.
 */
package me.veldabex.boatpilot.screens.landmarkcomment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialogFragment;

import javax.inject.Inject;

import me.veldabex.boatpilot.Boatpilot;
import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.analitics.FBA;
import me.veldabex.boatpilot.core.domain.dao.CommentsDao;
import me.veldabex.boatpilot.core.domain.entity.Comment;
import me.veldabex.boatpilot.core.helpers.Utils;
import me.veldabex.boatpilot.userdata.UserDataTools;
import me.veldabex.boatpilot.userdata.UserProfile;

public final class AddLandmarkCommentDialogFragment extends AppCompatDialogFragment {
	
	private static final String LANDMARK_ID_KEY = "landmark_id";
	
	public static final String TAG = AddLandmarkCommentDialogFragment.class.getSimpleName();
	
	/**
	 * Built when the field initialises, before onCreate, from the application component's
	 * configuration; the background thread uses it to look up the current profile.
	 */
	final UserDataTools userDataTools = new UserDataTools(Boatpilot.applicationComponent().configuration());
	private EditText mCommenText;
	
	@Inject
	@SuppressWarnings ("NullableProblems")
	CommentsDao mCommentsDao;
	
	/**
	 * A retained instance survives configuration changes, so the injected DAO and the arguments
	 * carry over; onDestroyView depends on this flag.
	 */
	public AddLandmarkCommentDialogFragment() {
		setRetainInstance(true);
		setHasOptionsMenu(false);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Injection must happen here, before the Add button can run addComment, because that is
		// the only way mCommentsDao gets set.
		Boatpilot.applicationComponent().inject(this);
	}
	
	@SuppressLint ("InflateParams")
	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme)
				.setTitle(R.string.add_comment_title)
				.setPositiveButton(R.string.add, this::onPositiveButtonClick)
				.setNegativeButton(R.string.cancel, this::onNegativeButtonClick);
		
		// Inflating with the builder's context applies the dialog theme to the text field; no
		// parent is given because AlertDialog attaches the view itself.
		final View view = LayoutInflater.from(builder.getContext()).inflate(R.layout.fragment_add_landmark_coment, null, false);
		builder.setView(view);
		mCommenText = view.findViewById(R.id.comment);
		return builder.create();
	}
	
	private void onPositiveButtonClick(DialogInterface dialog, int which) {
		addComment();
		dialog.dismiss();
		FBA.event("landmark_info_add_comment", "choice", "add");
	}
	
	private void onNegativeButtonClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		FBA.event("landmark_info_add_comment", "choice", "cancel");
	}
	
	private void addComment() {
		// Read the text on the UI thread, the view is released when the dialog closes
		final String commentText = mCommenText.getText().toString();
		// The profile lookup and the DAO write run off the UI thread; if no profile exists, the
		// comment is saved with a null username.
		Utils.newThread(() -> {
			final UserProfile userProfile = userDataTools.getProfile();
			
			// The id comes from the arguments Bundle filled in by create.
			final String landmarkId = getArguments().getString(LANDMARK_ID_KEY);
			
			final Comment comment = new Comment();
			comment.setText(commentText);
			comment.setUser_name(userProfile != null ? userProfile.getUsername() : null);
			comment.setLandmarkId(landmarkId);
			mCommentsDao.create(comment);
		});
	}
	
	@Override
	public void onDestroyView() {
		// Drops the reference to the text field so the retained fragment does not keep the
		// destroyed view alive.
		mCommenText = null;
		// Clearing the dismiss message stops the retained dialog from being dismissed when its
		// view is torn down on a configuration change.
		if (getDialog() != null && getRetainInstance())
			getDialog().setDismissMessage(null);
		super.onDestroyView();
	}
	
	/**
	 * The factory is how callers pass the landmark id, which addComment later reads from the
	 * arguments.
	 */
	public static AddLandmarkCommentDialogFragment create(String landmarkId) {
		final AddLandmarkCommentDialogFragment fragment = new AddLandmarkCommentDialogFragment();
		
		final Bundle arguments = new Bundle();
		arguments.putString(LANDMARK_ID_KEY, landmarkId);
		fragment.setArguments(arguments);
		
		return fragment;
	}
}
