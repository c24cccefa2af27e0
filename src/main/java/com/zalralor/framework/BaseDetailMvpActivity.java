/*
 * Base for MVP detail screens that turns a collapsing app bar into a themed header, with a blurred
 * backdrop image, a toolbar that changes look as the bar collapses, and an action panel of share,
 * favorite, like and comment buttons. initAppBar looks up the header views, colors them, then runs
 * initCollapsingEffects and initActionPanel, so the bound toolbar and the layout's app bar views
 * must exist before it is called. onStart builds the share, favorite and like listeners once
 * through initListeners, restores the favorite state from preferences and asks for the like count,
 * whose result comes back through onLikedSuccess. The share, favorite and like buttons take
 * whatever listener objects the fields hold when initActionPanel runs, so calling init() before
 * initAppBar decides whether those buttons get listeners. tabLayout, appBarLayout and the
 * viewPager that getViewPager returns are shared by the comment button, the comment-posted
 * callback, hideTabLayout and setBlurredHeaderImage.
 */
package com.zalralor.framework;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.bus.ActivityResultBus;
import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.bus.ActivityResultEvent;
import com.zalralor.app_9953.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.PhotoViewActivity;
import com.zalralor.devpackage.comments.CommentsListFragment;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.App;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.TwitterHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.useractions.OnFavoriteClickListener;
import com.zalralor.useractions.OnLikeClickListener;
import com.zalralor.useractions.OnShareClickListener;
import com.zalralor.useractions.OnUserActionCommentPost;
import com.zalralor.useractions.OnUserActionFavorite;
import com.zalralor.useractions.OnUserActionLiked;
import com.zalralor.views.ActionButton;
import com.zalralor.views.ActionPanel;
import com.zalralor.views.ToolbarView;

import java.util.ArrayList;

/**
 * BaseDetailMvpActivity contains common functionality for detail screens:
 * collapsing app bar, blurred header image and the action panel.
 */
public abstract class BaseDetailMvpActivity<V extends BaseMvpView, P extends BaseMvpPresenter<V>>
        extends BaseMvpActivity<V, P> implements OnUserActionLiked, OnUserActionCommentPost {


    protected LinearLayout frameLayout;
    protected TabLayout tabLayout;
    protected AppBarLayout appBarLayout;
    protected CollapsingToolbarLayout collapsingToolBar;

    protected TextView titleTV;
    protected TextView descriptionTV;
    protected TextView additionalInfoTV;
    protected ImageView thumbnailIV;
    /**
     * Filled by the generated view binder and set back to null by its unbinder, so it is only
     * usable between bind and unbind.
     */
    @BindView(R.id.toolbar_view)
    protected ToolbarView toolbar;

    /**
     * Alpha out of 255 that replaces the theme color's own alpha on the collapsing toolbar
     * background; 153/255 gives 60% opacity.
     */
    public static final int BG_ALPHA = 153;
    /**
     * Alpha out of 255 set on the loaded blurred header drawable before it becomes the app bar
     * background.
     */
    public static final int ALPHA = 80;
    /**
     * Passed as the radius argument to GraphicsHelper.blur for the header image.
     */
    public static final int BLUR_RADIUS = 5;
    protected RelativeLayout itemDataLayout;
    protected ActionPanel actionPanel;
    protected ViewPager viewPager;


    protected OnShareClickListener shareClickListener;
    protected OnFavoriteClickListener favoriteClickListener;
    protected OnLikeClickListener likeClickListener;

    protected ActionButton actionShare;
    protected ActionButton actionFavorite;
    protected ActionButton actionLike;
    protected ActionButton actionComment;

    protected String commentType;
    protected String itemId;
    protected String title;

    protected PreferenceManager prefMan;
    protected ConfigManager confMan;
    protected String imageUrl;
    protected View buyButton;
    /**
     * Reads imageUrl and title when clicked, not when created, so values set after initAppBar
     * still reach PhotoViewActivity; the id extra is always empty.
     */
    private View.OnClickListener showPhotoClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            Intent preview = new Intent(App.get(), PhotoViewActivity.class);
            preview.putExtra("thumbnail", imageUrl);
            preview.putExtra("id", "");
            preview.putExtra("title", title);
            startActivity(preview);
        }
    };
    /**
     * Shared with the offset listener: true while the collapsed title fade-in has been started, so
     * repeated collapsed callbacks don't restart the 500 ms animation.
     */
    private boolean isToolbarTextAppearing;

    /**
     * Does nothing here; a subclass may override it.
     */
    protected void getDetail() {
    }

    /**
     * Run by setUpActionPanel before it reads the sharing and comment feature flags from confMan.
     */
    protected void initConfigManager() {
        prefMan = PreferenceManager.get();
        confMan = ConfigManager.get();

        if (confMan == null) {
            confMan = ConfigManager.get();
        }
    }

    /**
     * permanentTitle keeps the toolbar title visible and only swaps its color on collapse; false
     * keeps it transparent until the bar is fully collapsed. The title, date, extra-info and
     * thumbnail views are optional and null-checked, but collapsing_toolbar, appbar and the
     * toolbar title must exist, because initCollapsingEffects uses them without checks.
     */
    protected void initAppBar(boolean permanentTitle) {
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        collapsingToolBar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);

        int navigationBarBgColor = ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_BG_COLOR);
        // Keeps the theme color's red, green and blue and forces alpha to BG_ALPHA, so 0xFF3366CC
        // becomes 0x993366CC.
        collapsingToolBar.setBackgroundColor(Color.argb(BG_ALPHA, Color.red(navigationBarBgColor), Color.green(navigationBarBgColor), Color.blue(navigationBarBgColor)));
        itemDataLayout = (RelativeLayout) findViewById(R.id.item_data_layout);
        thumbnailIV = (ImageView) findViewById(R.id.thumbnail_iv);

        if (thumbnailIV != null) {

            thumbnailIV.setOnClickListener(showPhotoClickListener);
        }

        titleTV = (TextView) findViewById(R.id.news_title);
        descriptionTV = (TextView) findViewById(R.id.news_date);
        additionalInfoTV = (TextView) findViewById(R.id.add_info);


        if (titleTV != null) {
            titleTV.setTextColor(ThemeManager.get().getColor(R.string.K_HEADER_TITLE_COLOR));
            titleTV.setLinkTextColor(ThemeManager.get().getColor(R.string.K_ACCENT_TEXT_COLOR));
        }

        if (descriptionTV != null) {
            descriptionTV.setTextColor(ThemeManager.get().getColor(R.string.K_HEADER_SUBTITLE_COLOR));
        }

        if (additionalInfoTV != null) {
            additionalInfoTV.setTextColor(ThemeManager.get().getColor(R.string.K_HEADER_SUBTITLE_COLOR));
        }

        frameLayout = (LinearLayout) findViewById(R.id.linear_layout);
        initCollapsingEffects(permanentTitle);
        initActionPanel();


    }


    @Override
    public void onCommentPostedSuccessfully(String currentComment) {

        ViewPager viewPager = getViewPager();
        if (viewPager != null && viewPager.getAdapter() != null && viewPager
                .getAdapter() instanceof TabPagerAdapter) {
            Fragment fragment = ((TabPagerAdapter) viewPager.getAdapter())
                    .getFragmentByTitle(getString(R.string.comments).toUpperCase());
            if (fragment != null && fragment instanceof CommentsListFragment) {
                ((CommentsListFragment) fragment).getComments(true, false);
            }

        }
    }

    /**
     * When the layout has no action panel, the action buttons stay null; onStart, onLikedSuccess
     * and updateCommentsCount check for that.
     */
    protected void initActionPanel() {
        actionPanel = (ActionPanel) findViewById(R.id.action_panel);
        if (actionPanel != null) {
            initGeneralButtons();
            setUpActionPanel();
        }
    }

    /**
     * Buttons go to the panel in a fixed order: share only if sharing is enabled, then favorite
     * and like always, then comment only if comments are enabled. With sharing off and comments
     * on, the panel gets favorite, like, comment.
     */
    protected void setUpActionPanel() {
        initConfigManager();
        ArrayList<ActionButton> buttons = new ArrayList<>();

        if (confMan.isSharingFeatureEnabled()) {
            buttons.add(actionShare);
        }
        buttons.add(actionFavorite);
        buttons.add(actionLike);
        if (confMan.isCommentFeatureEnabled()) {
            buttons.add(actionComment);
        }
        actionPanel.setUpActionButtons(buttons.toArray(new ActionButton[0]));
    }

    protected void initGeneralButtons() {

        // The three listener fields may still be null here if neither init() nor onStart has run
        // yet.
        actionShare = actionPanel.createDefaultActionButton(ActionButton.Type.SHARE, shareClickListener);
        actionFavorite = actionPanel.createDefaultActionButton(ActionButton.Type.FAVORITE, favoriteClickListener);
        actionLike = actionPanel.createDefaultActionButton(ActionButton.Type.LIKE, likeClickListener);

        actionComment = actionPanel.createDefaultActionButton(ActionButton.Type.COMMENT, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tracks the tap first; if the pager has no comments tab, getPositionByTitle
                // returns -1 and nothing else happens.
                GATrackingHelper.trackComment(GATrackingHelper.getDetailScreenByController(getController()));
                ViewPager viewPager = getViewPager();
                if (viewPager != null && viewPager.getAdapter() != null && viewPager
                        .getAdapter() instanceof TabPagerAdapter) {
                    int position = ((TabPagerAdapter) viewPager.getAdapter())
                            .getPositionByTitle(getString(R.string.comments).toUpperCase());
                    if (position != -1) {

                        // mark only the comments tab's custom view as selected
                        for (int i = 0; i < tabLayout.getTabCount(); i++) {
                            // Every tab must have a custom view, since getCustomView is
                            // dereferenced for each tab.
                            tabLayout.getTabAt(i).getCustomView().setSelected(i == position);
                        }
                        // Selects the tab and moves the pager to the same page so the two stay in
                        // step before the keyboard opens on the comments fragment.
                        tabLayout.getTabAt(position).select();
                        viewPager.setCurrentItem(position);

                        Fragment fragment = ((TabPagerAdapter) viewPager.getAdapter())
                                .getFragmentByTitle(getString(R.string.comments).toUpperCase());
                        if (fragment != null && fragment instanceof CommentsListFragment) {
                            ((CommentsListFragment) fragment).showKeyboard();
                        }
                    }

                }

            }
        });
    }


    /**
     * Clears both scrims so the fading_backdrop view alone drives the header fade; in the expanded
     * state the toolbar is transparent with action-panel colored icons.
     */
    private void initCollapsingEffects(boolean permanentTitle) {

        collapsingToolBar.setContentScrim(null);
        collapsingToolBar.setStatusBarScrim(null);
        final View itemBgFadingView = collapsingToolBar.findViewById(R.id.fading_backdrop);

        itemBgFadingView
                .setBackgroundColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_BG_COLOR));

        final TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle
                .setTextColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_TITLE_COLOR));
        if (permanentTitle) {
            toolbarTitle
                    .setTextColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR));
        } else {
            toolbarTitle.setAlpha(0);
        }
        toolbar.setBg(new ColorDrawable(Color.TRANSPARENT));
        toolbar.setIconsColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR));

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = false;
            // Only written from getTotalScrollRange inside the callback; the -1 start value is
            // never read.
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                int toolBarHeight = toolbar.getMeasuredHeight();
                int appBarHeight = appBarLayout.getMeasuredHeight();

                // verticalOffset is 0 when expanded and negative when scrolled up; with an app bar
                // of 400, a toolbar of 100 and an offset of -150, alpha = (400-100-150)/300*255 =
                // 127.5, rounded to 128, so the backdrop gets 255-128 = 127.
                float alpha = (((float) appBarHeight - toolBarHeight + verticalOffset) / (appBarHeight - toolBarHeight)) * 255;

                // Inverted so the backdrop is transparent when expanded (alpha 255 gives 0) and
                // fully opaque at -300 (alpha 0 gives 255).
                itemBgFadingView.getBackground().setAlpha(255 - Math.round(alpha));
                itemBgFadingView.setVisibility(View.VISIBLE);

                scrollRange = appBarLayout.getTotalScrollRange();

                // Offset equal to minus the total scroll range means the bar is fully collapsed;
                // the toolbar then takes its solid navigation-bar style.
                if (scrollRange + verticalOffset == 0) {

                    if (permanentTitle) {
                        isToolbarTextAppearing = false;
                        toolbarTitle.setTextColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_TITLE_COLOR));
                    } else {
                        if (!isToolbarTextAppearing) {
                            toolbarTitle.animate().alpha(1.0f).setDuration(500);
                        }
                        isToolbarTextAppearing = true;
                    }

                    toolbar.setIconsColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_ICON_COLOR));
                    toolbar.setBg(ThemeManager.FACTORY.newActionBarBackground(false));
                    isShow = true;
                } else if (isShow) {

                    isToolbarTextAppearing = false;

                    if (permanentTitle) {
                        toolbarTitle.setTextColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR));
                    } else {
                        // Fades out in 250 ms, half the fade-in time.
                        toolbarTitle.animate().alpha(0).setDuration(250);

                    }
                    toolbar.setIconsColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR));
                    toolbar.setBg(new ColorDrawable(Color.TRANSPARENT));
                    isShow = false;
                }
            }
        });
    }


    /**
     * Used to pick the analytics screen, to build the favorite preference key and to create the
     * favorite and like listeners.
     */
    abstract public String getController();

    @Override
    protected void onStart() {
        super.onStart();
        // Must run before the like count request, because likeClickListener is created here when
        // no earlier init() call made it.
        initListeners();

        // Key made of fixed parts plus controller and guid, so a controller "news" and guid "42"
        // give "favortie_news_42".
        String favKey = Strings.build(new String[]{"favortie", "_", getController(), "_", getGuid()});
        if (actionFavorite != null) {
            actionFavorite.setSelected(prefMan.getBoolean(favKey));
        }
        likeClickListener.getLikesCount();
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Twitter sign-in requests go to TwitterHelper; every other result is queued on
        // ActivityResultBus for fragments.
        if (requestCode == TwitterHelper.TWITTER_REQUEST_CODE) {
            TwitterHelper.proceedTwitterOperation(requestCode, resultCode, data);
        } else {
            ActivityResultBus.getInstance()
                    .postQueue(new ActivityResultEvent(requestCode, resultCode, data));
        }

    }


    /**
     * Returns the viewPager field, which stays null until a subclass assigns it; every caller here
     * checks for null.
     */
    public ViewPager getViewPager() {
        return viewPager;
    }


    /**
     * Relies on both layout params heights being explicit pixel sizes: an app bar of 600 with tabs
     * of 120 is resized to 480 before the tabs are hidden.
     */
    protected void hideTabLayout() {
        int tabLayoutHeight = tabLayout.getLayoutParams().height;
        int appBarInitialHeight = appBarLayout.getLayoutParams().height;

        appBarLayout.setLayoutParams(new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT, appBarInitialHeight - tabLayoutHeight));
        tabLayout.setVisibility(View.GONE);
    }


    /**
     * The layout must contain gradient_layout, as the lookup result is used unchecked.
     */
    protected void showGradient() {
        findViewById(R.id.gradient_layout).setVisibility(View.VISIBLE);
    }


    /**
     * Waits for the next global layout so that layout param heights are ready, then removes its
     * listener so the image loads once; if the observer is no longer alive, nothing is loaded.
     */
    protected void setBlurredHeaderImage(final String url) {

        ViewTreeObserver viewTreeObserver = appBarLayout.getViewTreeObserver();
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    appBarLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    final int appBarHeight = appBarLayout.getLayoutParams().height;
                    int tabLayoutHeight;
                    // With one tab or none, the tab strip is not reserved, so the blur covers the
                    // whole app bar; otherwise an app bar of 600 with tabs of 120 gives a
                    // drawableHeight of 480.
                    if (tabLayout.getTabCount() <= 1) {
                        tabLayoutHeight = 0;
                    } else {
                        tabLayoutHeight = tabLayout.getLayoutParams().height;
                    }
                    final int tabsHeight = tabLayoutHeight;
                    final int drawableHeight = appBarHeight - tabsHeight;


                    Glide.with(App.get()).load(url)
                            .centerCrop()
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .bitmapTransform(new BitmapTransformation(App.get()) {

                                @Override
                                protected Bitmap transform(BitmapPool bitmapPool, Bitmap toTransform, int outWidth, int outHeight) {

                                    return GraphicsHelper.blur(App.get(), toTransform, BLUR_RADIUS, Utils.getDeviceWidth(), drawableHeight, 0, tabsHeight);
                                }

                                @Override
                                public String getId() {
                                    // Glide uses this id in the cache key of transformed results,
                                    // so the blurred result is tied to the url.
                                    return url;
                                }
                            }).into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {

                            // Sets the drawable's alpha to 80 out of 255 before making it the app
                            // bar background.
                            resource.setAlpha(ALPHA);
                            appBarLayout.setBackground(resource);

                        }
                    });
                }
            });

        }
    }

    /**
     * Expands or collapses the app bar with animation, which also fires the offset listener above.
     */
    public void expandAppbarLayout(boolean expand) {
        appBarLayout.setExpanded(expand, true);
    }


    /**
     * Creates the listeners early; onStart calls initListeners again, but the null checks keep the
     * first instances.
     */
    protected void init() {
        initListeners();
    }


    /**
     * Callback from OnLikeClickListener; a count of 0 still sets "0" as the counter text but hides
     * the counter.
     */
    @Override
    public void onLikedSuccess(int likesCount, boolean isLiked) {
        if (actionLike != null) {
            actionLike.setCounterValue("" + likesCount);
            actionLike.setSelected(isLiked);
            actionLike.setCounterVisible(likesCount > 0);
        }
    }

    /**
     * Each listener is made only when its field is null, with the id getGuid returns at that
     * moment, so itemId should be set before the first call.
     */
    private void initListeners() {

        if (shareClickListener == null) {
            GAScreen gaScreen = GATrackingHelper.getDetailScreenByController(getController());
            shareClickListener = new OnShareClickListener(this, getGuid(), getShareType(), gaScreen);
        }

        if (favoriteClickListener == null) {
            favoriteClickListener = new OnFavoriteClickListener(this, getGuid(), getController(), new OnUserActionFavorite() {
                @Override
                public void onFavoriteSuccess(boolean isFavorite) {
                    // Keeps the favorite button's selected state in step with the result reported
                    // by OnFavoriteClickListener.
                    actionFavorite.setSelected(isFavorite);
                }

            });
        }

        if (likeClickListener == null) {
            likeClickListener = new OnLikeClickListener(this, getGuid(), getController(), this);
        }
    }


    /**
     * Like the like counter, the value is written even for 0, but the counter is shown only for
     * positive counts.
     */
    public void updateCommentsCount(int commentsCount) {
        if (actionComment != null) {
            actionComment.setCounterValue("" + commentsCount);
            actionComment.setCounterVisible(commentsCount > 0);

        }
    }

    /**
     * Default share type given to OnShareClickListener in initListeners.
     */
    protected String getShareType() {
        return "app";
    }

    /**
     * Returns the commentType field as set by a subclass; nothing in this class assigns it.
     */
    public String getCommentType() {
        return commentType;
    }

    /**
     * Returns itemId, which keys the favorite preference and is given to all three listeners.
     */
    public String getGuid() {
        return itemId;
    }

    /**
     * Returns 0 unless a subclass overrides it.
     */
    public int getItemType() {
        return 0;
    }


}
