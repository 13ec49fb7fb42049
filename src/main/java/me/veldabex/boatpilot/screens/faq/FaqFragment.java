/*
 * Shows the four FAQ entries in a RecyclerView built in code. Tapping one logs an analytics event,
 * plays the click effect and asks MainRouter to open the matching tutorial. The adapter and its
 * items are created in the constructor and the fragment is retained, so they survive activity
 * recreation. Only the RecyclerView is rebuilt in onCreateView/onViewCreated. onCreate injects the
 * router and effects from the hosting activity's component. onDestroyView detaches the adapter
 * from the old view, and onDestroy clears the click listener.
 */
package me.veldabex.boatpilot.screens.faq;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import javax.inject.Inject;

import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.analitics.FBA;
import me.veldabex.boatpilot.core.helpers.Impossibru;
import me.veldabex.boatpilot.core.helpers.Lists;
import me.veldabex.boatpilot.core.helpers.resources.AttrHelper;
import me.veldabex.boatpilot.di.ActivityComponentSupplier;
import me.veldabex.boatpilot.effects.Effects;
import me.veldabex.boatpilot.router.MainRouter;
import me.veldabex.boatpilot.screens.TitledFragment;

public final class FaqFragment extends Fragment implements TitledFragment {

  /**
   * Created once per fragment instance and reused for each new RecyclerView.
   */
  private final FaqAdapter mAdapter;
  private final List<Item> mListItems = Lists.from(new Item[]{Item.HOW_ADD_LANDMARK, Item.HOW_EDIT_LANDMARK,
      Item.HOW_DOWNLOAD_MAP, Item.HOW_CREATE_ROUTE});

  private RecyclerView mRecyclerView;

  @Inject MainRouter mRouter;
  @Inject Effects mEffects;

  /**
   * With the instance retained, the same adapter and item list are reattached when the view is
   * recreated.
   */
  public FaqFragment() {
    setRetainInstance(true);
    mAdapter = new FaqAdapter();
    mAdapter.setItems(mListItems);
  }

  /**
   * The host activity must implement ActivityComponentSupplier; otherwise the cast throws
   * ClassCastException.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ((ActivityComponentSupplier) getActivity()).getActivityComponent().inject(this);
    mAdapter.setOnItemClickListener(this::onItemClick);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    Context context = inflater.getContext();
    // No layout is inflated; the RecyclerView is the whole view, which onViewCreated casts back.
    RecyclerView view = new RecyclerView(context);
    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    mRecyclerView = (RecyclerView) view;
    final Context context = mRecyclerView.getContext();
    mRecyclerView.setLayoutManager(new LinearLayoutManager(context));

    // Decorations draw in the order added, so the background goes down first and dividers paint
    // over it.
    int color = ContextCompat.getColor(context, R.color.white_03);
    mRecyclerView.addItemDecoration(new BackgroundDecoration(color));

    Drawable divider = AttrHelper.getDrawableByAttributeId(context, android.R.attr.listDivider);
    mRecyclerView.addItemDecoration(new DividerDecoration(divider));

    mRecyclerView.setAdapter(mAdapter);
  }

  @Override
  public void onDestroyView() {
    // Detaching lets the retained adapter drop its link to the destroyed RecyclerView.
    mRecyclerView.setAdapter(null);
    super.onDestroyView();
  }

  @Override
  public void onDestroy() {
    // The listener is a method reference holding this fragment, so it is cleared when the fragment
    // is destroyed.
    mAdapter.setOnItemClickListener(null);
    super.onDestroy();
  }

  @Override
  public String getTitle(Context context) {
    return context.getString(R.string.menu_faq);
  }

  /**
   * Every tap logs the same event whichever item was chosen; each current Item constant has a
   * case, and any other value throws Impossibru.
   */
  private void onItemClick(Item item) {
    FBA.event("faq", "action", "start");
    mEffects.onClick();
    switch (item) {
      case HOW_ADD_LANDMARK:
        mRouter.openAddLandmarkTutorial();
        break;
      case HOW_EDIT_LANDMARK:
        mRouter.openEditLandmarkTutorial();
        break;
      case HOW_DOWNLOAD_MAP:
        mRouter.openDownloadMapTutorial();
        break;
      case HOW_CREATE_ROUTE:
        mRouter.openCreateRouteTutorial();
        break;
      default:
        throw new Impossibru();
    }
  }

}
