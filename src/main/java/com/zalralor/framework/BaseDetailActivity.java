/*
 * Base for item detail screens: it builds a collapsing app bar header, an action panel of share,
 * favorite, like and comment buttons, and an optional header image that is cropped and can be
 * blurred. init() creates the click listeners, and initAppBar then finds the header views, wires
 * the collapse effects and creates the buttons with those listeners, so the listeners must exist
 * first. As the app bar scrolls, one offset listener fades the backdrop and switches the toolbar
 * between a transparent expanded style and a themed collapsed style. Like, favorite and comment
 * results come back through callbacks that update the buttons' selection and counters.
 */
package com.zalralor.framework;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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
import android.widget.Toast;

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
import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.PhotoViewActivity;
import com.zalralor.devpackage.comments.CommentsListFragment;
import com.zalralor.ga.GAAction;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.TwitterHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.useractions.OnFavoriteClickListener;
import com.zalralor.useractions.OnLikeClickListener;
import com.zalralor.useractions.OnShareClickListener;
import com.zalralor.useractions.OnUserActionCommentPost;
import com.zalralor.useractions.OnUserActionFavorite;
import com.zalralor.useractions.OnUserActionLiked;
import com.zalralor.views.ActionButton;
import com.zalralor.views.ActionPanel;

import java.util.ArrayList;

/**
 * Base class from which all detail pages are extended.
 */

public abstract class BaseDetailActivity extends BaseActivity
        implements OnUserActionLiked, OnUserActionCommentPost {

    /**
     * Passed to GraphicsHelper.blur when a blurred header is requested; ALPHA is the Drawable
     * alpha (0 to 255) for the loaded header image, so 80 is roughly a third opaque.
     */
    public static final int BLUR_RADIUS = 5;
    public static final int ALPHA = 80;

    protected RelativeLayout itemDataLayout;
    protected LinearLayout frameLayout;
    protected TextView additionalInfoTV;
    protected TextView titleTV;
    protected TextView descriptionTV;
    protected ViewPager viewPager;
    protected View buyButton;
    protected TabLayout tabLayout;
    protected ImageView thumbnailIV;
    protected String guid;
    protected CollapsingToolbarLayout collapsingToolBar;
    protected AppBarLayout appBarLayout;

    protected ActionPanel actionPanel;
    protected ActionButton actionFavorite;
    protected ActionButton actionLike;
    protected ActionButton actionShare;
    protected ActionButton actionComment;

    protected OnShareClickListener shareClickListener;
    protected OnFavoriteClickListener favoriteClickListener;
    protected OnLikeClickListener likeClickListener;

    /**
     * True while the collapsed-state fade-in of the toolbar title has been started, so repeated
     * offset events at full collapse do not restart the animation.
     */
    private boolean isToolbarTextAppearing;
    /**
     * Opens the header image full screen, using the inherited imageUrl and title; taps do nothing
     * until imageUrl has been set.
     */
    private View.OnClickListener showPhotoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (imageUrl != null) {
                Intent preview = new Intent(context, PhotoViewActivity.class);
                preview.putExtra("thumbnail", imageUrl);
                preview.putExtra("id", "");
                preview.putExtra("title", title);
                startActivity(preview);
            }
        }
    };

    /**
     * Key for this screen type; it picks the analytics screen, goes into the favorite preference
     * key and is given to the favorite and like listeners.
     */
    public abstract String getController();

    protected void getDetail() {
        // implemented by subclass...
    }

    /**
     * initToolBar must run first because initCollapsingEffects reads the toolbar. The header text
     * views and the thumbnail are optional and null-checked, but the collapsing toolbar, app bar,
     * fading backdrop and toolbar title must be in the layout, since initCollapsingEffects uses
     * them unchecked.
     */
    protected void initAppBar(boolean hasDarkNavigationBars) {
        initToolBar();
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        collapsingToolBar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        itemDataLayout = (RelativeLayout) findViewById(R.id.item_data_layout);
        thumbnailIV = (ImageView) findViewById(R.id.thumbnail_iv);
        if (thumbnailIV != null)
            thumbnailIV.setOnClickListener(showPhotoClickListener);
        titleTV = (TextView) findViewById(R.id.news_title);
        descriptionTV = (TextView) findViewById(R.id.news_date);
        additionalInfoTV = (TextView) findViewById(R.id.add_info);

        if (titleTV != null) {
            titleTV.setTextColor(ThemeManager.get().getColor(R.string.K_HEADER_TITLE_COLOR));
            titleTV.setLinkTextColor(ThemeManager.get().getColor(R.string.K_ACCENT_TEXT_COLOR));
        }

        if (descriptionTV != null)
            descriptionTV.setTextColor(ThemeManager.get().getColor(R.string.K_HEADER_SUBTITLE_COLOR));
        if (additionalInfoTV != null)
            additionalInfoTV.setTextColor(ThemeManager.get().getColor(R.string.K_HEADER_SUBTITLE_COLOR));

        frameLayout = (LinearLayout) findViewById(R.id.linear_layout);
        initCollapsingEffects(hasDarkNavigationBars);
        initActionPanel();
    }

    /**
     * Finds the comments tab by its upper-cased localized title, which must match the title the
     * TabPagerAdapter was given, and asks that fragment to reload its comments; nothing happens if
     * there is no such tab.
     */
    @Override
    public void onCommentPostedSuccessfully(String comment) {
        ViewPager viewPager = getViewPager();
        if (viewPager != null && viewPager.getAdapter() != null
                && viewPager.getAdapter() instanceof TabPagerAdapter) {

            Fragment fragment = ((TabPagerAdapter) viewPager.getAdapter())
                    .getFragmentByTitle(getString(R.string.comments).toUpperCase());
            if (fragment != null && fragment instanceof CommentsListFragment) {
                ((CommentsListFragment) fragment).getComments(true, false);
            }
        }
    }

    /**
     * Buttons are created only when the layout has an action panel; otherwise the action fields
     * stay null, which is why later updates null-check them.
     */
    protected void initActionPanel() {
        actionPanel = (ActionPanel) findViewById(R.id.action_panel);
        if (actionPanel != null) {
            initGeneralButtons();
            setUpActionPanel();
        }
    }

    /**
     * Adding the icon to toolbarButtons lets setIconsColor recolor it when the app bar collapses
     * or expands.
     */
    protected View addFontIconToToolBar(int stringXmlResource, boolean collapsingDetailsScreen) {
        View imageView = ViewBuilder.addFontIconToToolBar(toolbar, stringXmlResource);

        if (collapsingDetailsScreen) {
            ((TextView) imageView.findViewById(R.id.icon_toolbar_button))
                    .setTextColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR));
        }
        toolbarButtons.add(imageView);
        return imageView;
    }

    /**
     * Sets the panel order share, favorite, like, comment; favorite and like are always shown,
     * while share and comment depend on the configuration flags.
     */
    protected void setUpActionPanel() {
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

    /**
     * Each button is created with the listener field's current value, so initListeners must have
     * run before this or the buttons get null listeners.
     */
    protected void initGeneralButtons() {
        actionShare = actionPanel.createDefaultActionButton(ActionButton.Type.SHARE, shareClickListener);
        actionFavorite = actionPanel.createDefaultActionButton(ActionButton.Type.FAVORITE, favoriteClickListener);
        actionLike = actionPanel.createDefaultActionButton(ActionButton.Type.LIKE, likeClickListener);
        actionComment = actionPanel.createDefaultActionButton(ActionButton.Type.COMMENT,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The comment button moves to the comments tab and opens the keyboard
                        // there; getPositionByTitle returns -1 when the screen has no comments
                        // tab, and then only the tracking call takes effect.
                        GATrackingHelper.trackComment(GATrackingHelper.getDetailScreenByController(getController()));
                        ViewPager viewPager = getViewPager();
                        if (viewPager != null && viewPager.getAdapter() != null
                                && viewPager.getAdapter() instanceof TabPagerAdapter) {
                            int id = ((TabPagerAdapter) viewPager.getAdapter())
                                    .getPositionByTitle(getString(R.string.comments).toUpperCase());

                            if (id != -1) {
                                // Marks only the target tab's custom view as selected; every tab
                                // must have a custom view, because getCustomView is dereferenced
                                // without a check.
                                for (int i = 0; i < tabLayout.getTabCount(); i++) {
                                    tabLayout.getTabAt(i).getCustomView().setSelected(i == id);
                                }
                                tabLayout.getTabAt(id).select();
                                viewPager.setCurrentItem(id);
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
     * Starts in the expanded style: no scrims, transparent toolbar, action-panel icon color, and
     * the title either recolored (dark bars) or hidden with alpha 0.
     */
    private void initCollapsingEffects(final boolean hasDarkNavigationBars) {

        collapsingToolBar.setContentScrim(null);
        collapsingToolBar.setStatusBarScrim(null);
        final View fadingBackdrop = collapsingToolBar.findViewById(R.id.fading_backdrop);
        fadingBackdrop.setBackgroundColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_BG_COLOR));

        final TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        if (hasDarkNavigationBars) {
            toolbarTitle.setTextColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR));
        } else {
            toolbarTitle.setAlpha(0);
        }

        toolbar.setBackground(new ColorDrawable(Color.TRANSPARENT));

        // The up button joins toolbarButtons so it changes color together with the added icons.
        toolbarButtons.add(toolbar.findViewById(R.id.up_button_layout));
        setIconsColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR));
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

            // isShow records that the collapsed style is applied, so the expanded style is
            // restored once on leaving full collapse instead of on every scroll step.
            boolean isShow = false;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                final int toolBarHeight = toolbar.getMeasuredHeight();
                int appBarHeight = appBarLayout.getMeasuredHeight();
                // Fraction of the collapsible height still visible, scaled to 255. With app bar
                // 600 and toolbar 100: offset 0 gives 255, so the backdrop alpha is 0; offset -250
                // gives 127.5, rounded to 128, alpha 127; offset -500 gives 0, alpha 255, fully
                // opaque.
                final float percentage = (float) (appBarHeight - toolBarHeight + verticalOffset) / (appBarHeight - toolBarHeight) * 255;
                fadingBackdrop.getBackground().setAlpha(255 - Math.round(percentage));

                scrollRange = appBarLayout.getTotalScrollRange();

                // verticalOffset is zero or negative and reaches minus the total scroll range only
                // when the bar is fully collapsed, so this sum is 0 exactly then.
                if (scrollRange + verticalOffset == 0) {
                    if (hasDarkNavigationBars) {
                        isToolbarTextAppearing = false;
                        toolbarTitle.setTextColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_TITLE_COLOR));
                    } else {
                        if (!isToolbarTextAppearing) {
                            toolbarTitle.animate()
                                    .alpha(1)
                                    .setDuration(500);
                        }
                        isToolbarTextAppearing = true;
                    }
                    setIconsColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_ICON_COLOR));
                    toolbar.setBackground(ThemeManager.FACTORY.newActionBarBackground(false));
                    isShow = true;
                } else if (isShow) {
                    isToolbarTextAppearing = false;
                    if (hasDarkNavigationBars) {
                        toolbarTitle.setTextColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR));
                    } else {
                        toolbarTitle.animate()
                                .alpha(0)
                                .setDuration(250);
                    }
                    setIconsColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR));
                    toolbar.setBackground(new ColorDrawable(Color.TRANSPARENT));
                    isShow = false;
                }
            }
        });
    }

    /**
     * Only LinearLayout entries are recolored, and only through their first child when it is a
     * TextView; any other view in toolbarButtons is skipped.
     */
    private void setIconsColor(int color) {
        for (View iconToolBar : toolbarButtons) {
            if (iconToolBar instanceof LinearLayout) {
                View view = ((LinearLayout) iconToolBar).getChildAt(0);
                if (view != null && view instanceof TextView)
                    ((TextView) view).setTextColor(color);
            }
        }
    }

    /**
     * Runs each time the screen becomes visible, so the favorite state is reread from preferences
     * and the like count fetched again. likeClickListener must already exist, since it is
     * dereferenced without a check.
     */
    @Override
    protected void onStart() {
        super.onStart();
        String favKey = Strings.build("favortie", "_", getController(), "_", getGuid());

        if (actionFavorite != null)
            actionFavorite.setSelected(prefMan.getBoolean(favKey));

        // The like listener holds this activity as its OnUserActionLiked callback, whose
        // onLikedSuccess updates the like button.
        likeClickListener.getLikesCount();
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Twitter results are handled here; all others are queued on ActivityResultBus for the
        // fragments to pick up.
        if (requestCode == TwitterHelper.TWITTER_REQUEST_CODE) {
            TwitterHelper.proceedTwitterOperation(requestCode, resultCode, data);
        } else {
            ActivityResultBus.getInstance().postQueue(
                    new ActivityResultEvent(requestCode, resultCode, data));
        }
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * Adds a toolbar text button only when uri is not empty; otherwise nothing is added and null
     * is returned, so callers must check the result.
     */
    public View setupBuyButton(final String uri, int nameResourceId, final View.OnClickListener onClickListener) {
        if (!Utils.isEmpty(uri)) {
            final View textButton = addTextButtonToToolBar(nameResourceId, true);
            textButton.setOnClickListener(onClickListener);
            return textButton;
        } else {
            return null;
        }
    }

    public View setupBuyButton(final String uri, int nameResourceId, final GAAction gaAction) {
        return setupBuyButton(uri, nameResourceId, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GATrackingHelper.trackBuyEvent(gaAction);
                // Offline, only a toast is shown; online, the uri opens in an ACTION_VIEW activity
                // with FLAG_ACTIVITY_NO_HISTORY, so that activity is not kept in the back stack.
                if (!Utils.isNetworkUp()) {
                    MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT, 215132);
                } else {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                    browserIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(browserIntent);
                }
            }
        });
    }

    /**
     * Shrinks the app bar by the tab height, for example 300 minus 48 gives 252. Both heights must
     * be fixed pixel values in the layout params, and the app bar gets brand-new CoordinatorLayout
     * params.
     */
    protected void hideTabLayout() {
        int tabHeight = tabLayout.getLayoutParams().height;
        int appbarHeight = appBarLayout.getLayoutParams().height;
        int newHeight = appbarHeight - tabHeight;
        appBarLayout.setLayoutParams(new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT, newHeight));
        tabLayout.setVisibility(View.GONE);
    }

    /**
     * The layout must contain gradient_layout, since the result is used without a null check.
     */
    protected void showGradient() {
        findViewById(R.id.gradient_layout).setVisibility(View.VISIBLE);
    }

    protected void setHeaderImage(final String url) {
        setStyledHeaderImage(url, false);
    }

    protected void setBlurredHeaderImage(final String url) {
        setStyledHeaderImage(url, true);
    }

    /**
     * Waits for the next global layout so the app bar and tab sizes are set, then removes itself
     * so the image loads only once per call; if the observer is no longer alive, no image is
     * loaded.
     */
    private void setStyledHeaderImage(final String url, final boolean blur) {
        ViewTreeObserver viewTreeObserver = appBarLayout.getViewTreeObserver();
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    appBarLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    int appBarHeight = appBarLayout.getLayoutParams().height;
                    // A single tab or none leaves no tab strip to exclude. With app bar 300 and
                    // two tabs of 48, the image height is 252 and the tab height 48 also goes to
                    // the blur call.
                    final int tabsHeight = tabLayout.getTabCount() <= 1 ? 0 : tabLayout.getLayoutParams().height;
                    final int drawableHeight = appBarHeight - tabsHeight;

                    // The memory cache is skipped and only the transformed result goes to disk,
                    // keyed by getId, so each url, blur and height combination is cached
                    // separately.
                    Glide.with(context)
                            .load(url)
                            .centerCrop()
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .bitmapTransform(new BitmapTransformation(context) {
                                @Override
                                protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
                                    return blur ? GraphicsHelper.blur(context, toTransform, BLUR_RADIUS, Utils.getDeviceWidth(), drawableHeight, 0, tabsHeight) : toTransform;
                                }

                                @Override
                                public String getId() {
                                    // The transformation id is the url, blur and heights, so it forms
                                    // part of the key for the result cached by DiskCacheStrategy.RESULT.
                                    return url + "/" + blur + "/" + drawableHeight + "/" + tabsHeight;
                                }
                            })
                            .into(new SimpleTarget<GlideDrawable>() {
                                @Override
                                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                    // The image replaces the app bar background at the ALPHA
                                    // opacity, letting the themed background show through.
                                    resource.setAlpha(ALPHA);
                                    appBarLayout.setBackground(resource);
                                }
                            });
                }
            });
        }
    }

    public void expandAppbarLayout(boolean expanded) {
        appBarLayout.setExpanded(expanded, true);
    }

    /**
     * Listeners are created after the base init, so getGuid, getController and getShareType must
     * already return their final values by then.
     */
    @Override
    protected void init() {
        super.init();
        initListeners();
    }

    /**
     * Shows the count as text and hides the counter at zero; the selected state reflects whether
     * the current user liked the item.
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
     * Each listener is created only when its field is still null, so a subclass can assign its own
     * listener before init and keep it.
     */
    private void initListeners() {
        if (shareClickListener == null) {
            GAScreen screen = GATrackingHelper.getDetailScreenByController(getController());
            shareClickListener = new OnShareClickListener(this, getGuid(), getShareType(), screen);
        }

        if (favoriteClickListener == null) {
            // The favorite callback uses actionFavorite unchecked, so it needs the action panel to
            // have created that button.
            favoriteClickListener = new OnFavoriteClickListener(this, getGuid(), getController(), new OnUserActionFavorite() {
                @Override
                public void onFavoriteSuccess(boolean isFavorite) {
                    actionFavorite.setSelected(isFavorite);
                }
            });
        }

        if (likeClickListener == null) {
            likeClickListener = new OnLikeClickListener(this, getGuid(), getController(), this);
        }
    }

    /**
     * Called with the comment total; a zero count hides the counter, like the like button does.
     */
    public void updateCommentsCount(int commentsCount) {
        if (actionComment != null) {
            actionComment.setCounterValue("" + commentsCount);
            actionComment.setCounterVisible(commentsCount > 0);
        }
    }

    /**
     * Read once when the share listener is created; subclasses override it to change the share
     * type.
     */
    protected String getShareType() {
        return "app";
    }

    public String getCommentType() {
        return commentType;
    }

    /**
     * Returns the inherited itemId; initListeners hands the listeners whatever value it holds
     * then.
     */
    public String getGuid() {
        return itemId;
    }

    /**
     * Default item type; subclasses override it when they need another value.
     */
    public int getItemType() {
        return 0;
    }
}
