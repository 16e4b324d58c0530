/*
 * Runs a sticker picker panel made of a grid of stickers for one category, a left drawer listing
 * the categories, and a header counting picks against a limit of twelve. onAttach stores the
 * activity, and onCreateView builds the header, buttons, toggle and drawer list. onActivityCreated
 * then builds the grid and opens the drawer 600 ms later, so setupGrid relies on the view already
 * existing. Choosing a category swaps the grid adapter's array for a group in stickerGroups,
 * indexed by drawer position minus one for the header row. Taps toggle an item's selectCount and
 * keep selectedStickers in step, and the done button resets all counts and passes the picks to the
 * SelectionListener.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import color.photo.gallery.collage.maker2017.R;

import com.bramerel.collage.musically.grid.util.StickerUtils;

import java.util.ArrayList;
import java.util.List;

public class StickerPanelFragment extends Fragment implements GridView.OnItemClickListener {

    /**
     * onStickersChosen receives the picks from the done button in the order they were made;
     * onSelectionCleared follows a reset in clearSelection.
     */
    public interface SelectionListener {
        public void onStickersChosen(StickerItem[] chosen);
        public void onSelectionCleared();
    }

    /**
     * May be null, in which case the done button just hides the panel. clearSelection calls it
     * without a check, so it must be set before a reset happens.
     */
    SelectionListener listener;
    TextView headerText;
    /**
     * The limit covers selectedCount, set by the host, plus the picks held in selectedStickers.
     */
    final int maxSelection = 12;
    View progressView;
    Activity activity;
    Context appContext;


    /**
     * Read by the done button and by the delayed runnable; while it is above zero, the result is
     * not delivered right away.
     */
    int pendingLoads = 0;

    private LinearLayout gridContent;
    /**
     * Lets the inner listeners pass this fragment to hide transactions.
     */
    StickerPanelFragment fragment;
    DrawerLayout drawerLayout;

    //when the drawer slides, the toggle button is moved along with it
    ImageView toggleButton;
    Animation slideInAnim;
    Animation slideOutAnim;
    /**
     * Right edge of the toggle on screen in pixels, measured after layout. A value of 0 means it
     * has not been measured yet.
     */
    int toggleRightEdge = 0;
    float drawerOffsetX;
    StickerItem[][] stickerGroups; //references to all sticker resources

    //selected sticker records
    List<StickerItem> selectedStickers;

    //adapter
    StickerGridAdapter gridAdapter;

    //views
    GridView gridView;
    ListView navDrawerList;

    //navigation drawer entries
    StickerNavItem[] navItems;
    View.OnClickListener menuClickListener = new MenuClickListener();

    /**
     * Count of stickers already chosen elsewhere, supplied through setSelectedCount and added to
     * both the header and the limit.
     */
    int selectedCount = 0;

    public StickerPanelFragment() {
        fragment = this;
        drawerOffsetX = 0;
        selectedStickers = new ArrayList<StickerItem>();
    }

    /**
     * Copies groups[0], groups[1] and so on into stickerGroups from startIndex up to endIndex - 1,
     * wrapping each resource id in a new StickerItem. groups needs at least endIndex - startIndex
     * rows, and a null groups leaves the slots null. Example: with 3 advanced groups and 4 default
     * groups, the second call fills indices 3 to 6 from default rows 0 to 3.
     */
    private void fillGroups(int startIndex, int endIndex, int[][] groups) {
        if (groups != null) {
            int group = 0;
            for (int i = startIndex; i < endIndex; i++) {
                int len = groups[group].length;
                stickerGroups[i] = new StickerItem[len];
                for (int k = 0; k < len; k++) {
                    stickerGroups[i][k] = new StickerItem(groups[group][k]);
                }
                group++;
            }
        }
    }

    private void setupGrid() {
        // getView() is non-null only after onCreateView has returned, which is why this runs from
        // onActivityCreated.
        gridView = (GridView) getView().findViewById(R.id.gridView);

        // Groups are built lazily, either here or on the first category switch, whichever comes
        // first.
        if (stickerGroups == null) {
            loadStickerGroups();
        }
        // The grid starts on the defaultNav group, which matches the drawer row checked in
        // onCreateView.
        gridAdapter = new StickerGridAdapter(appContext, stickerGroups[defaultNav], gridView);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(this);
    }

    private void loadStickerGroups() {
        int[][] advancedstickers = StickerUtils.getAdvancedStickers();
        int simpleLength = DefaultStickers.stickerResIds.length;
        int advLength = advancedstickers == null ? 0 : advancedstickers.length;

        // Advanced groups take the low indices so the order matches loadNavItems, where advanced
        // entries also come first. Drawer row n then shows stickerGroups[n - 1].
        stickerGroups = new StickerItem[simpleLength + advLength][];
        fillGroups(0, advLength, advancedstickers); //advanced stickers come first
        fillGroups(advLength, advLength + simpleLength, DefaultStickers.stickerResIds);
    }


    /**
     * Resets every selectCount and the list and notifies the listener, but only when
     * drawerLayout.isDrawerOpen(Gravity.LEFT) is true. Otherwise the drawer list is opened instead.
     */
    public void clearSelection() {
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            // Selections made in other categories live in their items' selectCount, so every group
            // is reset, not only the one on screen.
            for (StickerItem[] group: stickerGroups) {
                for (StickerItem sticker: group) {
                    sticker.selectCount = 0;
                }
            }
            selectedStickers.clear();
            listener.onSelectionCleared();
        } else {
            drawerLayout.openDrawer(navDrawerList);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view =inflater.inflate(R.layout.sticker_fragment_gallery, parent, false);
        // The progress view may be missing from the layout, hence the null checks here and before
        // each later use.
        progressView = view.findViewById(R.id.progress_download);
        if (progressView != null) {
            progressView.setVisibility(View.INVISIBLE);
        }
        headerText = (TextView)view.findViewById(R.id.textView_header);
        // The first header text uses the zero-selection string with the limit filled in.
        headerText.setText(String.format(getString(R.string.sticker_items_selected_zero), maxSelection));

        ImageButton back = (ImageButton)view.findViewById(R.id.imb_fragment_sticker_menu);
        // The back and done buttons share one listener, which tells them apart by view id.
        back.setOnClickListener(menuClickListener);

        gridContent = (LinearLayout) view.findViewById(R.id.grid_content_layout);
        if ("ColorPhotoGalleryCollageMaker".equals("FontStudioOverlay")) {
            gridContent.setBackgroundColor(ContextCompat.getColor(appContext, R.color.sticker_bar_background_font_studio_project));

        }
        ImageButton doneButton = (ImageButton) view.findViewById(R.id.sticker_gallery_ok);
        doneButton.setOnClickListener(menuClickListener);

        //toggle button that opens the drawer
        toggleButton = (ImageView)view.findViewById(R.id.toggle_button);
        slideInAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_left_galler_toggle);
        slideOutAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_left_gallery_toggle);
        // fillAfter keeps each animation's end state on the toggle once it finishes.
        slideInAnim.setFillAfter(true);
        slideOutAnim.setFillAfter(true);


        toggleButton.setOnTouchListener(new ToggleTouchListener());


        //get button x position after layout has been calculated
        toggleButton.post(new TogglePostRunnable());

        // Nav items must exist before the adapter is built, and they need appContext, which
        // onAttach has already set.
        loadNavItems();
        StickerNavAdapter navAdapter = new StickerNavAdapter(getActivity(), navItems);
        drawerLayout = (DrawerLayout) view.findViewById(R.id.layout_gallery_fragment_drawer);
        navDrawerList = (ListView)view.findViewById(R.id.sticker_nav_drawer);
        View header = inflater.inflate(R.layout.layout_sticker_header, null, false);
        // The header is added before setAdapter and is not selectable, so every adapter row sits
        // one position lower in the list. Hence defaultNav + 1 here and position - 1 when
        // switching categories.
        navDrawerList.addHeaderView(header, null, false);
        navDrawerList.setAdapter(navAdapter);
        navDrawerList.setItemChecked(defaultNav + 1, true);
        navDrawerList.setOnItemClickListener(new NavItemClickListener());
        // The callback moves the toggle as the drawer slides.
        drawerLayout.setDrawerListener(new DrawerCallback());
        return view;
    }

    /**
     * Example: a toggle at x = 0 that is 120 px wide gives toggleRightEdge 120.
     */
    void updateTogglePosition() {
        int[] location = new int[2];
        toggleButton.getLocationOnScreen(location);
        int width = toggleButton.getWidth();
        toggleRightEdge = location[0] + width;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // getActivity() already returns the attached activity here, so both fields hold the same
        // object.
        appContext = getActivity();
        this.activity = getActivity();
    }

    public void setSelectionListener(SelectionListener l) {
        listener = l;
    }

    /**
     * Built once, and later calls keep the existing array. Advanced entries fill the first slots
     * and the eleven built-in categories follow, so with 2 advanced items the array has 13 entries
     * and the accessory entry sits at index 2.
     */
    void loadNavItems() {
        if (navItems == null) {
            int count = 11;

            StickerNavItem[] advancedNavItems = StickerUtils.getAdvancedNavItems(appContext);
            int advStartIndex = 0;
            //adjust number of items
            if (advancedNavItems != null) {
                advStartIndex = advancedNavItems.length;
                count += advStartIndex;
                navItems = new StickerNavItem[count];
                for (int i = 0; i < advancedNavItems.length; i++) {
                    navItems[i] = advancedNavItems[i];
                }
            } else {
                navItems = new StickerNavItem[count];
            }

            navItems[advStartIndex+0] = new StickerNavItem(appContext.getString(R.string.sticker_navigation_name_list_accessory), R.drawable.list_accessory, 101);
            navItems[advStartIndex+1] = new StickerNavItem(appContext.getString(R.string.sticker_navigation_name_list_cat_face), R.drawable.list_cat_face_44, 102);
            navItems[advStartIndex+2] = new StickerNavItem(appContext.getString(R.string.sticker_navigation_name_list_dog_face), R.drawable.list_dog_face, 103);
            navItems[advStartIndex+3] = new StickerNavItem(appContext.getString(R.string.sticker_navigation_name_list_emoji), R.drawable.list_emoji, 104);
            navItems[advStartIndex+4] = new StickerNavItem(appContext.getString(R.string.sticker_navigation_name_list_monster), R.drawable.list_monster, 105);
            navItems[advStartIndex+5] = new StickerNavItem(appContext.getString(R.string.sticker_navigation_name_list_glasses), R.drawable.list_glasses, 106);
            navItems[advStartIndex+6] = new StickerNavItem(appContext.getString(R.string.sticker_navigation_name_list_hat), R.drawable.list_hat_18, 107);
            navItems[advStartIndex+7] = new StickerNavItem(appContext.getString(R.string.sticker_navigation_name_list_flower_crown), R.drawable.list_flower_crown_17, 108);
            navItems[advStartIndex+8] = new StickerNavItem(appContext.getString(R.string.sticker_navigation_name_list_rainbow), R.drawable.list_rainbow_05, 109);
            navItems[advStartIndex+9] = new StickerNavItem(appContext.getString(R.string.sticker_navigation_name_list_text), R.drawable.list_text_04, 110);
            navItems[advStartIndex+10] = new StickerNavItem(appContext.getString(R.string.sticker_navigation_name_list_others), R.drawable.list_other_48, 111);

            //if no advanced sticker resource found, mark some nav items as "NEW"
            if (advancedNavItems == null) {
                // With no advanced items advStartIndex is 0, so these indices are the text,
                // monster and emoji entries.
                navItems[9].hasBadge = true;
                navItems[4].hasBadge = true;
                navItems[3].hasBadge = true;
            }

        }
    }


    void prepareContent() {

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the panel is shown again, rebinding picks up selectCount values reset by the done
        // button, so stale badges disappear.
        if (gridView != null && !hidden) {
            gridAdapter.notifyDataSetChanged();
            gridView.invalidateViews();
        }
    }

    public void setSelectedCount(int count) {
        selectedCount = count;
        if (headerText != null)  {
            // The header shows the sum as a number followed by the formatted text. Example: 5
            // chosen elsewhere plus 2 picked here prints 7 before the string.
            headerText.setText(selectedCount + selectedStickers.size() + String.format(getString(R.string.sticker_items_selected), maxSelection));
        }
    }

    @Override
    public void onActivityCreated(Bundle saveInstanceState) {
        super.onActivityCreated(saveInstanceState);
        setupGrid();

        prepareContent();
        if (drawerLayout != null) {
            // Opens the drawer through DrawerOpenRunnable 600 ms after creation.
            drawerLayout.postDelayed(new DrawerOpenRunnable(), 600);
        }
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The limit only blocks new picks, so a sticker whose selectCount is non-zero can still be
        // deselected. Example: selectedCount 10 plus 2 picks reaches 12, so tapping an unselected
        // sticker shows the limit dialog instead.
        if (selectedCount + selectedStickers.size() >= maxSelection && gridAdapter.stickers[position].selectCount == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
            builder.setMessage(String.format(getString(R.string.sticker_choose_limit), maxSelection));
            builder.setPositiveButton("OK", new NoOpDialogListener());
            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            // Toggles 0 to 1; any non-zero value drops back to 0.
            if (gridAdapter.stickers[position].selectCount == 0) {
                gridAdapter.stickers[position].selectCount++;
            } else {
                gridAdapter.stickers[position].selectCount = 0;
            }

            // The tapped row's badge is updated directly, without rebinding the grid.
            ImageView badge = (ImageView) view.findViewById(R.id.image_view_item_selected);
            if (badge.getVisibility() == View.INVISIBLE && gridAdapter.stickers[position].selectCount == 1) {
                badge.setVisibility(View.VISIBLE);
            }
            if (badge.getVisibility() == View.VISIBLE && gridAdapter.stickers[position].selectCount == 0) {
                badge.setVisibility(View.INVISIBLE);
            }
            StickerItem sticker = gridAdapter.stickers[position];
            // Keeps the list in step with selectCount. A count other than 1 removes this exact
            // object, found by identity, and a count of 1 appends it, so the list keeps the order
            // of the picks.
            if (gridAdapter.stickers[position].selectCount != 1) {
                for (int i = 0; i < selectedStickers.size(); i++) {
                    if (selectedStickers.get(i) == sticker) {
                        selectedStickers.remove(i);
                        break;
                    }
                }
            } else {
                selectedStickers.add(gridAdapter.stickers[position]);
            }
            headerText.setText(selectedCount + selectedStickers.size() + String.format(getString(R.string.sticker_items_selected), maxSelection));
        }
    }

    /**
     * Static, so it is shared by every instance. It indexes stickerGroups, while drawer positions
     * are one higher.
     */
    public static int defaultNav = 0;
    /**
     * Drawer position of the shown category; it starts one past defaultNav because of the header
     * row.
     */
    int lastNavIndex = defaultNav + 1;
    class DrawerCallback extends DrawerLayout.SimpleDrawerListener {
        @Override
        public void onDrawerStateChanged(int drawerState) {
            if (drawerState == DrawerLayout.STATE_SETTLING && !drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            }
        }

        @Override
        @SuppressLint("NewApi")
        public void onDrawerSlide(View drawerView, float slideOffset) {
            // Measures lazily if the posted measurement has not yet run or gave no width.
            if (toggleRightEdge <= 0) {
                updateTogglePosition();
            }
            // Shifts the toggle left in step with the drawer. With a right edge of 120 and
            // slideOffset 0.5, the toggle sits at x = -60, and at x = -120 when the drawer is
            // fully open.
            drawerOffsetX = -slideOffset * toggleRightEdge;
            // setX needs API 11, so older versions leave the toggle in place.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            toggleButton.setX(drawerOffsetX);
            }

        }

        @Override
        @SuppressLint("NewApi")
        public void onDrawerClosed(View drawerView) {
            super.onDrawerClosed(drawerView);
        }

        @Override
        @SuppressLint("NewApi")
        public void onDrawerOpened(View drawerView) {
        }
    }

    class NavItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Closes the drawer on every click, even when the current category is picked again.
            drawerLayout.closeDrawer(navDrawerList);

            if ("ColorPhotoGalleryCollageMaker".equals("FontStudioOverlay")) {
                if (position==1) {
                    gridContent.setBackgroundColor(ContextCompat.getColor(appContext, R.color.sticker_bar_background_font_studio_project));
                } else {
                    gridContent.setBackgroundColor(ContextCompat.getColor(appContext, R.color.sticker_bar_background));

                }
            }

            // Picking the category already shown keeps the grid and its scroll position.
            if (lastNavIndex != position) {
                if (stickerGroups == null) {
                    loadStickerGroups();
                }
                // Position minus one skips the header row. The grid shows the new array only after
                // the notifyDataSetChanged below.
                gridAdapter.setStickers(stickerGroups[position - 1]);
                gridView.smoothScrollToPosition(0);
                gridAdapter.notifyDataSetChanged();
            }
            lastNavIndex = position;

        }
    }

    /**
     * Does nothing; the dialog closes by itself when its button is pressed.
     */
    class NoOpDialogListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {

        }
    }

    class ToggleTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            drawerLayout.openDrawer(navDrawerList);
            // Returning true consumes every touch event, so down, move and up each open the drawer.
            return true;
        }
    }

    class MenuClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.imb_fragment_sticker_menu) {
                // Depending on the drawer state, this either resets all picks or opens the
                // category drawer.
                clearSelection();
            }
            //done
            if (id == R.id.sticker_gallery_ok) {
                // Starts a 30-second timeout on every done tap, before the outcome is known.
                // DelayedRunnable acts only if loads are still pending when it runs.
                new Handler().postDelayed(new DelayedRunnable(), 30 * 1000);
                // Counts are reset in all groups before the hand-off, so the next session starts
                // without badges once the grid rebinds.
                for (StickerItem[] group : stickerGroups) {
                    for (StickerItem item : group) {
                        item.selectCount = 0;
                    }
                }

                // Copies the picks into an array in the order they were made, then empties the
                // list for the next session.
                int len = selectedStickers.size();
                StickerItem[] chosen = new StickerItem[len];
                for (int i = 0; i < len; i++) {
                    chosen[i] = selectedStickers.get(i);
                }
                selectedStickers.clear();

                if (listener == null) {

                    // commitAllowingStateLoss lets the hide go through even after the activity has
                    // saved its state.
                    getActivity().getSupportFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();
                } else {

                    for (int i = 0; i < chosen.length; i++) {
                        if (chosen[i].loaded) {
                        }

                    }

                    // While loads are pending nothing is delivered now. The posted DelayedRunnable
                    // hides the panel if loads are still pending after 30 s.
                    if (pendingLoads > 0) {

                        //check after 30 seconds
                    } else {
                        if (progressView != null) {
                            progressView.setVisibility(View.INVISIBLE);
                        }
                        if (listener != null) {
                            listener.onStickersChosen(chosen);
                        } else {
                            getActivity().getSupportFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();
                        }
                    }
                }
            }
        }

        class DelayedRunnable implements Runnable {
            @Override
            public void run() {
                //30 seconds have passed and loading is still unfinished
                if (pendingLoads > 0) {
                    // This path only hides the progress view and the panel; the picks are not
                    // delivered.
                    if (progressView != null) {
                        progressView.setVisibility(View.INVISIBLE);
                    }
                    //close this panel
                    if (getActivity() !=null) {
                        getActivity().getSupportFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();

                    }
                }
            }
        }
    }

    class TogglePostRunnable implements Runnable {
        @Override
        public void run() {
            // Posted from onCreateView so it runs after the first layout pass, when the location
            // and width are real values.
            updateTogglePosition();
        }
    }
    class DrawerOpenRunnable implements Runnable {
        @Override
        public void run() {
            // Runs 600 ms after onActivityCreated, so the panel first appears with its category
            // list open.
            drawerLayout.openDrawer(navDrawerList);
        }
    }

}
