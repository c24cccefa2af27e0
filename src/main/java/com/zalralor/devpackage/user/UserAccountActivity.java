/*
 * Shows the user's own profile as a list of rows, or a sign-in screen with social login buttons
 * when nobody is logged in. onCreate sets up the list, the hidden header and the progress dialog,
 * then getUserProfile either requests the account data through DataAccess or, when logged out,
 * posts dataReady straight to the handler. The DataReadyRunnable from getDataReady then builds
 * listItems with populateContent or populateLoginScreen and passes them to listAdapter. Each row
 * is a HashMap keyed by "header", "label", "value", "action" or "view". Successful logins and
 * posted statuses reload the profile fresh, and onDestroy disables the posted runnables before
 * teardown.
 */
package com.zalralor.devpackage.user;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.comments.CommentsActivity;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.framework.StateCheckRunnable;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.App;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.PolicyAgreementHelper;
import com.zalralor.helpers.SocialFeaturesHelper;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.TwitterHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.useractions.MoroActionListener;
import com.zalralor.useractions.OnFriendsInviteClickListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Implements the Facebook invite and Twitter login/logout callback interfaces so those helpers can
 * report results back to this activity.
 */
public class UserAccountActivity extends AbstractUserActivity implements OnFriendsInviteClickListener.FacebookInviteInterface, TwitterHelper.TwitterLoginInterface, TwitterHelper.TwitterLogoutInterface {
	
	public static final String TAG = UserAccountActivity.class.getName();
	
	private EditText statusEdit;
	private CheckBox cbAgreement;
    /**
     * Stays null until the invite listener hands over a manager through
     * setFacebookInviteCallbackManager; while it is null, onActivityResult never takes the invite
     * branch.
     */
    private CallbackManager facebookInviteCallbackManager =null;

	private OnFriendsInviteClickListener inviteClickListener;
	
	/**
	 * Written by the status dialog's Post button and then read on postStatus's background thread.
	 */
	private String statusText;
	
	private ProgressDialog progressDialog;
	private TextView loginInfo;

    /**
     * Dialog id passed to showDialog and matched in onCreateDialog.
     */
    private static final int DIALOG_UPDATE_STATUS = 0;
	
	@Override
	public String getController() {
		return null;
	}
	
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		GATrackingHelper.trackScreen( GAScreen.MY_PROFILE );
		
		// The profile shown is always the device's own account, so userId is taken from deviceId.
		userId = deviceId;
		
		// A non-empty title is kept; only an empty one falls back to the my_profile string.
		title = Utils.isEmpty( title ) ? getString( R.string.my_profile ) : title;
		
		configToolBar();
		
		inviteClickListener = new OnFriendsInviteClickListener( this );
		
		progressDialog = new ProgressDialog( this );
		// The dialog cannot be cancelled, so it stays until a logout callback, hideProgress or
		// onDestroy dismisses it.
		progressDialog.setMessage( getString( R.string.loading )) ;
		progressDialog.setCancelable( false );
		progressDialog.setCanceledOnTouchOutside( false );
		
		// The header is added before setAdapter is called, which ListView needs on older Android
		// versions. It stays collapsed until profile data arrives.
		userAccountList.addHeaderView( headerView );
		listAdapter.setHasHeader( true );
		showHeaderView( false );
		userAccountList.setAdapter( listAdapter );

		setupSettingsButton( R.string.settings );
		
		// false lets DataAccess answer from cached data; the reloads after login, status posting
		// and some activity results pass true to force a fresh request.
		getUserProfile( false );
	}
	
	@Override
	void getUserProfile( boolean isFresh ) {
		
		serviceUrl = confMan.getUserAccountUrl();
		
		if ( Utils.isLoggedIn() ) {
			// Marks the screen busy before the request; the DataReadyRunnable from getDataReady
			// clears this once the rows are built.
			operationRunning( true );
			
			if ( isFresh ) {
				DataAccess.newInstance().getFreshData( serviceUrl, AppSections.USER_ACCOUNT, this );
			} else {
				DataAccess.newInstance().getData( serviceUrl, AppSections.USER_ACCOUNT, this );
			}
			
		} else {
			// No request is made when logged out; dataReady still runs and, finding no login,
			// builds the sign-in screen.
			handler.post( dataReady );
		}
	}
	
	@Override
	void populateHeader() {
		super.populateHeader();
	}
	
	@Override
	void populateContent() {
		// Clearing first keeps a reload from duplicating rows; the order of the populate calls
		// below is the order the rows appear in.
		listItems.clear();
		populateHeader();
		populateMaxPoints();
		populateStatus();
		populateComments();
		populateMessages();

		// The listener is attached again on every populate, so tapping the status always opens the
		// update dialog.
		statusTV
					.setOnClickListener( new View.OnClickListener() {
						@Override
						public void onClick( View v ) {
							GATrackingHelper.trackUpdateStatus();
							showDialog(DIALOG_UPDATE_STATUS);
						}
			
					} );
		
		super.populateContent();
	}
	
	void populateMaxPoints() {
		
		int max = confMan.getInt( R.string.K_MAX_COMMENT_POINTS );
		int today = item.getInt( R.string.K_TODAYS_POINTS );

		// A max of 0 or less turns the notice off. For example, with max 50, the row appears once
		// today's points reach 50 and not at 49.
		if ( max > 0 && today >= max ) {
			TextView maxPoints = new TextView( this );
			maxPoints.setTextSize( 12 );
			maxPoints.setTextColor( ThemeManager.get().getColor( R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR ) );
			maxPoints.setGravity( Gravity.CENTER );
			int padding = Utils.pix( 7 );
			maxPoints.setPadding( padding, padding, padding, padding );
			// The maximum is formatted into the resource string, and Html.fromHtml then renders
			// any markup that string contains.
			String s = String.format( getString( R.string.max_points_desc ), max );
			
			maxPoints.setText( Html.fromHtml( s ));
			maxPoints.setMinimumHeight( Utils.pix( 35 ) );
			
			HashMap< String, Object > row = new HashMap<>();
			// A row carrying only "view" shows this TextView as it is, with no label, value or
			// action.
			row.put( "view", maxPoints );
			
			listItems.add( row );
		}
	}

	
	public void setupSettingsButton( int nameResourceId ) {

		View settingsBtn = addTextButtonToToolBar( nameResourceId );
		settingsBtn.setOnClickListener( new OnSettingsClickListener());
	}
	
	@Override
	void populateStatus() {
		// An empty status leaves statusTV with whatever text it already had.
		if ( ! Utils.isEmpty( item.getValue( R.string.K_STATUS ))) {
			statusTV.setText( item.getValue( R.string.K_STATUS ));
		}
	}
	
	private void populateMessages() {
		
		Runnable action = new Runnable() {
			
			@Override
			public void run() {
				Intent intent = new Intent( context, MessagesListActivity.class );
				intent.putExtra( "title", getString( R.string.messages ));
				startActivity( intent );
			}
		};
		
		HashMap<String, Object> row = new HashMap<>();
		
		row.put( "action", action );
		row.put( "label", getString( R.string.messages ) );
		
		
		String totalReceived = item.getValue( R.string.K_TOTAL_MESSAGES );
		// Empty counts become "0" so parseInt has a number to read; received "3" and sent empty
		// give a value of "3".
		totalReceived = Utils.isEmpty( totalReceived ) ? "0" : totalReceived;
		
		String totalSent = item.getValue( R.string.K_TOTAL_SENT );
		totalSent = Utils.isEmpty( totalSent ) ? "0" : totalSent;
		
		// The row shows received and sent messages summed into one count, for example 4 plus 2
		// showing "6".
		row.put( "value", Integer.toString( Integer.parseInt( totalReceived ) + Integer.parseInt( totalSent ) ));
		
		listItems.add( row );
	}
	
	private void populateComments() {
		Runnable action = new Runnable() {
			
			@Override
			public void run() {
				Intent intent = new Intent( App.get(), CommentsActivity.class );
				intent.putExtra( "profileComments", true );
				intent.putExtra( "title", getString( R.string.my_comments ));
				startActivity( intent );
			}
		};
		
		HashMap<String, Object> row = new HashMap<>();
		// The engagement header is always added, even when the comments feature is off and no row
		// follows it.
		row.put( "header", getString( R.string.engagement_title ) );
		listItems.add( row );
		
		if ( confMan.isCommentFeatureEnabled() ) {
			HashMap<String, Object> commentsRow = new HashMap<>();
			commentsRow.put( "label", getString( R.string.my_comments ) );
			// The count is stored as the raw value string, with no default for an empty value.
			commentsRow.put( "value", item.getValue( R.string.K_TOTAL_COMMENTS ) );
			commentsRow.put( "action", action );
			listItems.add( commentsRow );
		}
	}

	@Override
	void populateFriends() {
		// Builds the social section: a header, the invite row, and following, followers and
		// blocked counts.
		HashMap<String, Object> row = new HashMap<>();
		row.put( "header", getString( R.string.social ) );
		listItems.add( row );
		
		HashMap<String, Object> inviteRow = new HashMap<>();
		Runnable action = new Runnable() {
			@Override
			public void run() {
				GATrackingHelper.trackScreen( GAScreen.INVITE_FRIENDS );
				// The invite flow is run by OnFriendsInviteClickListener, which may later hand
				// back a callback manager or return request code 210 with an account type.
				inviteClickListener.execute();
			}
		};
		inviteRow.put( "action", action );
		inviteRow.put( "label", getString( R.string.invite_friends ) );
		listItems.add( inviteRow );
		
		String followingsCount = item.getValue( R.string.K_FOLLOWING );
		HashMap< String, Object > followingRow = new HashMap<>();
		followingRow.put( "label", getString( R.string.friends_following ));
		followingRow.put( "value", followingsCount );
		
		// The row only becomes tappable when the count is non-empty and not "0"; otherwise it
		// shows the label and value only.
		if ( !Utils.isEmpty( followingsCount ) && ! "0".equals( followingsCount )) {
			Runnable followingAction = new Runnable() {
				
				@Override
				public void run() {
					Intent intent = new Intent( context, FriendsListActivity.class);
					
					String url = confMan.getFriendsFollowingListUrl( deviceId );
					intent.putExtra( "url", url );
					
					intent.putExtra( "title", getString( R.string.friends_following ) );
					// Started for a result with request code 215; onActivityResult reloads the
					// profile fresh when that result comes back with code 132.
					startActivityForResult( intent, 215 );
					
					GATrackingHelper.trackScreen( GAScreen.FOLLOWING );
				}
			};
			followingRow.put( "action", followingAction );
		}
		listItems.add( followingRow );
		
		String followersCount = item.getValue( R.string.K_FOLLOWERS );
		HashMap< String, Object > followersRow = new HashMap<>();
		followersRow.put( "label", getString( R.string.friends_followers ));
		followersRow.put( "value", followersCount );
		
		if ( ! Utils.isEmpty( followersCount ) && ! "0".equals( followersCount )) {
			Runnable followersAction = new Runnable() {
				
				@Override
				public void run() {
					Intent intent = new Intent( context, FriendsListActivity.class);
					
					String url = confMan.getFriendsFollowersListUrl( deviceId );
					intent.putExtra( "url", url );
					// The followers and blocked lists both get an "edit" extra of "false", while
					// the following list is started without one.
					intent.putExtra( "edit", "false" );
					intent.putExtra( "title", getString( R.string.friends_followers ) );
					startActivity( intent );
					
					GATrackingHelper.trackScreen( GAScreen.FOLLOWERS );
				}
			};
			
			followersRow.put( "action", followersAction );
		}
		listItems.add( followersRow );
		
		
		String blockedCount = item.getValue( R.string.K_BLOCKED );
		HashMap< String, Object > blockedRow = new HashMap<>();
		blockedRow.put( "label", getString( R.string.friends_blocked ));
		blockedRow.put( "value", blockedCount );
		
		if ( ! Utils.isEmpty( blockedCount ) && ! "0".equals( blockedCount )) {
			Runnable blockedAction = new Runnable() {
				
				@Override
				public void run() {
					Intent intent = new Intent( context, FriendsListActivity.class);
					
					String url = confMan.getFriendsBlockedListUrl( deviceId );
					intent.putExtra( "url", url );
					intent.putExtra( "edit", "false" );
					intent.putExtra( "title", getString( R.string.friends_blocked ) );
					startActivity( intent );
					
					GATrackingHelper.trackScreen( GAScreen.BLOCKED );
					
				}
				
			};
			blockedRow.put( "action", blockedAction );
		}
		listItems.add( blockedRow );
	}
	
	private void populateLoginScreen() {
		// The sign-in screen replaces any profile rows that were already there.
		listItems.clear();
		loginInfo = new TextView( this );
		loginInfo.setTextAlignment( View.TEXT_ALIGNMENT_CENTER );
		ViewBuilder.infoText( loginInfo, getString( R.string.sign_into_account_info ), true );

		TextView tvAgeWarning = new TextView( this );
		tvAgeWarning.setTextAlignment( View.TEXT_ALIGNMENT_CENTER );
		ViewBuilder.infoText( tvAgeWarning, getString( R.string.age_warning ), true );
		
		// The account buttons and agreement are added before the info text, so both text rows
		// appear below them.
		populateAccounts( true );
		
		int padding = Utils.pix( 10 );
		
		loginInfo.setPadding( padding, padding, padding, 0 );
		tvAgeWarning.setPadding( padding, 0, padding, 0 );
		
		HashMap< String, Object > rowInfo = new HashMap<>();
		rowInfo.put( "view", loginInfo );
		
		HashMap< String, Object > rowWarning = new HashMap<>();
		rowWarning.put( "view", tvAgeWarning );
		
		listItems.add( rowInfo );
		listItems.add( rowWarning );
	}
	
	@Override
	void populateAccounts( boolean loginOnly ) {
		
		if ( ! loginOnly ) {
			String headerText = getString( R.string.accounts );
			HashMap< String, Object > row = new HashMap<>();
			row.put( "header", headerText );
			listItems.add( row );
		}
		
		// Service names are matched in capitalized form, such as "Facebook", against the
		// configured share services.
		boolean facebookExists = confMan.getShareServices().contains( Strings.capitalize( "facebook" ) );
		boolean facebookLoggedIn = prefMan.getBoolean( "isLoggedInFacebook" );
		boolean twitterExists = confMan.getShareServices().contains( Strings.capitalize( "twitter" ));
		boolean twitterLoggedIn = prefMan.getBoolean( "isLoggedInTwitter" );
		
		if ( facebookExists ) {
			HashMap<String, Object> row = new HashMap<>();
			Runnable action;
			String caption;
			
			if ( facebookLoggedIn ) {
				
				// Logging out shows the blocking dialog; hideProgress is handed to the helper so
				// it can dismiss the dialog when the logout finishes.
				action = () -> {
					progressDialog.show();
					SocialFeaturesHelper.logoutFacebook( this, hideProgress );
				};
				
				caption = getString( R.string.facebook_logout ).toUpperCase();
				
			} else {
				action = () -> {
					// When the agreement row is shown, login is refused with a toast until its
					// checkbox is ticked.
					if ( needToShowAgreement() && !isAgreementAccepted() ) {
						MoroToast.makeText( getResources().getString( R.string.privacy_policy_required ), Toast.LENGTH_SHORT );
					} else {
						// initialized is cleared and the screen marked busy before login starts;
						// loginFailed resets both, and loggedInSuccessfully reloads the profile.
						initialized = false;
						operationRunning( true );
						performFbLogin();
					}
                };
				caption = getString( R.string.facebook_login ).toUpperCase();
			}
			
			// The action is stored on the row as well as wired to the button, so the row holds the
			// same Runnable the button runs.
			row.put( "action", action );
			
			FrameLayout buttonLayout = getSocialBtnLayout( action, caption, getResources().getColor( R.color.facebook ) );
			row.put("view", buttonLayout);
			
			listItems.add( row );
		}
		
		if ( twitterExists ) {
			HashMap<String, Object> row = new HashMap<>();
			Runnable action;
			String caption;
			
			if ( twitterLoggedIn ) {
				
				action = () -> {
					progressDialog.show();
					// No callback is passed here; Twitter reports back through
					// onTwitterLogoutSuccess or onTwitterLogoutFailure, and both dismiss the
					// dialog.
					TwitterHelper.logoutTwitter( this );
				};
				
				caption = getString( R.string.twitter_logout ).toUpperCase();
				
			} else {
				action = () -> {
					if ( needToShowAgreement() && !isAgreementAccepted() ) {
						MoroToast.makeText( getResources().getString( R.string.privacy_policy_required ), Toast.LENGTH_SHORT );
					} else {
						initialized = false;
						operationRunning( true );
						TwitterHelper.loginTwitter( this );
					}
				};
				
				caption = getString( R.string.twitter_login ).toUpperCase();
			}
			
			row.put( "action", action );
			
			FrameLayout buttonLayout = getSocialBtnLayout( action, caption, getResources().getColor( R.color.twitter ) );
			row.put("view", buttonLayout);
			
			listItems.add( row );
		}
		
		if ( ! loginOnly ) {
			
			// The Foursquare logout button only appears in the full account list, and only when
			// that service is both logged in and configured for check-ins.
			boolean foursquareLoggedIn = prefMan.getBoolean( "isLoggedInFoursquare" );
			
			if ( foursquareLoggedIn && confMan.getCheckinServices().contains( Strings.capitalize( "foursquare" )) ) {
				HashMap<String, Object> row = new HashMap<>();
				
				Runnable action = () -> {
					progressDialog.show();
					SocialFeaturesHelper.logoutFoursquare( this, hideProgress );
				};
				
				row.put( "action", action );
				
				FrameLayout buttonLayout = getSocialBtnLayout( action, getString( R.string.foursquare_logout ), getResources().getColor( R.color.foursquare ) );
				row.put("view", buttonLayout);
				
				listItems.add( row );
			}
		}

		// The agreement row is added last, and cbAgreement is reassigned each time this row is
		// built.
		if (needToShowAgreement()) {
			ClickableSpan clickableSpan = new ClickableSpan() {
				@Override
				public void onClick(View view) {
					PolicyAgreementHelper.openPrivacyPolicyArticle( UserAccountActivity.this );
				}
			};
			View agreementLayout = ViewBuilder.buildAgreementLayout( this, clickableSpan );
			cbAgreement = ViewBuilder.getAgreementCheckBox(agreementLayout);
			HashMap<String, Object> row = new HashMap<>();
			row.put("view", agreementLayout);

			listItems.add(row);
		}
	}

	// The agreement is shown when a social login is offered but the user is signed in to none of them
	private boolean needToShowAgreement() {
		boolean facebookExists = confMan.getShareServices().contains( Strings.capitalize( "facebook" ) );
		boolean facebookLoggedIn = prefMan.getBoolean( "isLoggedInFacebook" );
		boolean twitterExists = confMan.getShareServices().contains( Strings.capitalize( "twitter" ));
		boolean twitterLoggedIn = prefMan.getBoolean( "isLoggedInTwitter" );
		// For example, Facebook configured but logged out and Twitter absent gives true; once
		// Facebook is logged in it gives false, and it also gives false when neither service is
		// configured.
		return ((!facebookExists || !facebookLoggedIn)
					&& (!twitterExists || !twitterLoggedIn))
				&& (facebookExists || twitterExists);
	}

	@NonNull
	private FrameLayout getSocialBtnLayout(Runnable action, String caption, int color) {
		// getDimension returns pixels as a float, which is truncated to an int here.
		int padding = (int) getResources().getDimension( R.dimen.minPadding );
		
		Button button = new Button( context );
		FrameLayout wrapper = new FrameLayout( context );
		wrapper.setPadding( 0, 0, 0, 0 );
		
		// The button fills the width, and the margins come from minPadding.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT );
		params.setMargins( padding, padding, padding, padding );
		
		wrapper.addView( button, params );
		ViewBuilder.buttonStyle( button, false, color );
		button.setText( caption );
		
		button.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				action.run();
			}
			
		} );
		
		return wrapper;
	}
	
	private boolean isAgreementAccepted() {
		// If no agreement checkbox was ever built, the agreement counts as accepted.
		return cbAgreement == null ? true : cbAgreement.isChecked();
	}
	
	private void postStatus() {
		operationRunning( true );

		// The POST runs off the main thread, and statusPosted is posted back to the handler once
		// the request returns. The response is not read.
		ThreadFactory.newThread( new Runnable() {
			
			@Override
			public void run() {
				String url = confMan.getStatusPostUrl();
				
				ArrayList< NameValuePair > params = new ArrayList<>();
				params.add( new BasicNameValuePair( "status", statusText ));
				
				HttpClient httpClient = HttpClient.get();
				httpClient.postRequest( url, params );
				
				handler.post( statusPosted );
			}
			
		}, Strings.build( TAG, "->", "postStatus()" )).start();
	}

	@Override
	public void setFacebookInviteCallbackManager( CallbackManager facebookInviteCallbackManager ) {
		this.facebookInviteCallbackManager = facebookInviteCallbackManager;
	}
	
	/**
	 * Handed to the Facebook and Foursquare logout helpers to dismiss the progress dialog;
	 * onDestroy disables it.
	 */
	private volatile StateCheckRunnable hideProgress = new StateCheckRunnable() {
		@Override
		public void execute() {
			progressDialog.dismiss();
		}
	};
	
	private StateCheckRunnable statusPosted = new StateCheckRunnable() {
		
		@Override
		public void execute() {
			operationRunning( false );
			// Clearing initialized before the fresh reload marks the screen as not yet loaded,
			// like the login actions do.
			initialized = false;
			getUserProfile( true );
		}
	};
	
	@Override
	protected void onDestroy() {
		// All runnables that may still be posted from background work are disabled before
		// teardown. This keeps late callbacks away from the destroyed activity's dialog and views;
		// the progress dialog that hideProgress would have dismissed is dismissed here instead.
		dataReady.setEnabled( false );
		hideProgress.setEnabled( false );
		progressDialog.dismiss();
		statusPosted.setEnabled( false );
		super.onDestroy();
	}

	@Override
	public void onTwitterLoginSuccess() {
		loggedInSuccessfully();
	}

	@Override
	public void onFacebookLoginSuccess() { loggedInSuccessfully(); }
	
	private void loggedInSuccessfully() {
		// Shows the login confirmation, then forces a fresh profile load so the screen switches
		// from the sign-in rows to the profile.
		MoroToast.makeText( R.string.logged_in_msg, Toast.LENGTH_LONG, 215132 );
		getUserProfile( true );
	}

	@Override
	public void onTwitterLoginFailure() { loginFailed(); }

	@Override
	public void onFacebookLoginFailure() { loginFailed(); }
	
	private void loginFailed() {
		operationRunning( false );
		// Restores initialized, which the login action had cleared, so the screen counts as loaded
		// again without a reload.
		initialized = true;
		MoroToast.makeText( R.string.logging_failed, Toast.LENGTH_LONG, 215132 );
	}

	@Override
	public void onTwitterLogoutSuccess() {
		progressDialog.dismiss();
		MoroToast.makeText( R.string.logged_out_msg, Toast.LENGTH_SHORT, 215132 );
		// The activity restarts with its own intent and finishes, so it is rebuilt from onCreate
		// in the logged-out state.
		Intent startIntent = getIntent();
        startActivity( startIntent );
        finish();
	}

	@Override
	public void onTwitterLogoutFailure() {
		progressDialog.dismiss();
		MoroToast.makeText( R.string.logged_out_error, Toast.LENGTH_SHORT, 215132 );
	}
	
	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data ) {

		// Facebook invite results go only to the invite callback manager. This needs the SDK to be
		// initialized and the listener to have handed over a manager. These results, like
		// Twitter's sign-in results, never reach super.onActivityResult.
		if(FacebookSdk.isInitialized() && requestCode == CallbackManagerImpl.RequestCodeOffset.AppInvite.toRequestCode()
				&& facebookInviteCallbackManager != null ) {
			facebookInviteCallbackManager.onActivityResult( requestCode, resultCode, data );

		} else if ( requestCode == TwitterHelper.TWITTER_REQUEST_CODE ) {
			TwitterHelper.proceedTwitterOperation( requestCode, resultCode, data );
		
		} else {
			// Other request codes: 215 reloads only for result code 132, 210 starts an invite when
			// the result carries an account type, and 211 always reloads. Every result that
			// reaches this switch is then passed to super.
			switch( requestCode ) {
				case 215:
					if ( 132 == resultCode ) {				
						getUserProfile( true );
					}
					
					break;
				case 210:
					if ( data != null && data.hasExtra( "accountType" )) {
						String type = data.getStringExtra( "accountType" );
						inviteClickListener.invite( type );
					}
				break;
				
				case 211:
					getUserProfile(true);
					break;
			}

			
			super.onActivityResult( requestCode, resultCode, data );
		}
	}
	
	/**
	 * Hides or shows the list header. INVISIBLE alone would keep the header's space, so both
	 * heights are also set to 1 pixel to collapse it. The layout params are null-checked before
	 * each height is set.
	 */
	private void showHeaderView(boolean show) {
		ViewGroup.LayoutParams headerViewParams = headerView.getLayoutParams();
		ViewGroup.LayoutParams headerWrapperParams = headerView.findViewById( R.id.header_wrapper ).getLayoutParams();
		
		if (show) {
			headerView.setVisibility( View.VISIBLE );
			
			if (headerViewParams != null) {
				headerViewParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			}
			if (headerWrapperParams != null) {
				headerWrapperParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			}
			
		} else {
			headerView.setVisibility( View.INVISIBLE );
			
			if (headerViewParams != null) {
				headerViewParams.height = 1;
			}
			if (headerWrapperParams != null) {
				headerWrapperParams.height = 1;
			}
			
		}
	}
	
	@Override
	@SuppressLint( "NewApi" )
	DataReadyRunnable getDataReady() {
		return new DataReadyRunnable() {
			
			@Override
			public void execute() {
				if ( item != null && Utils.isLoggedIn() ) {
					// The device id returned in the response is stored as userId; when logged out,
					// the stored value is removed instead.
					prefMan.setString( "userId", item.getValue( R.string.K_DEVICE_ID ) );
					populateContent();
					showHeaderView( true );
				} else {
					prefMan.remove( "userId" );
					populateLoginScreen();
					showHeaderView( false );
				}
				
				// Both branches refill listItems, and the adapter gets the new list before the
				// busy state is cleared.
				listAdapter.setItems( listItems );
				operationRunning( false );
				// Rebuilds the options menu so it matches the new login state.
				invalidateOptionsMenu();

				initialized = true;
			}
		};
	}

    @Override
    protected Dialog onCreateDialog(int id) {
        // Any id other than DIALOG_UPDATE_STATUS returns null.
        Dialog dialog = null;
		AlertDialog statusUpdateDialog;

		LayoutInflater factory = LayoutInflater.from( this );

        switch(id) {
			case DIALOG_UPDATE_STATUS:
				View statusView = factory.inflate( R.layout.dialog_update_status, null );
				// statusEdit is bound here and read by the Post button. The activity keeps the
				// dialog once it has been created through showDialog, so later taps reuse the same
				// field.
				statusEdit = (EditText) statusView.findViewById( R.id.status_edit );

				statusUpdateDialog = new AlertDialog.Builder( this )
						.setTitle( R.string.update_status )
						.setView( statusView )
						.setPositiveButton( R.string.post, new DialogInterface.OnClickListener() {
							@Override
							public void onClick( DialogInterface dialog, int whichButton ) {
								// Surrounding whitespace is trimmed before the text is posted.
								statusText = statusEdit.getText().toString().trim();
								postStatus();
							}
						})
						.setNegativeButton( R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick( DialogInterface dialog, int whichButton ) {
								dismissDialog( DIALOG_UPDATE_STATUS );
							}
						}).create();

				statusEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							// The soft keyboard is forced visible whenever the status field gains
							// focus.
							statusUpdateDialog.getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
						}
					}

				} );

				dialog = statusUpdateDialog;
				break;
        }
        return dialog;
    }

	private class OnSettingsClickListener extends MoroActionListener {
		public OnSettingsClickListener() {
			super( UserAccountActivity.this );
		}

		@Override
		public void execute() {
			Intent intent = new Intent( context, UserSettingsActivity.class );
			// CLEAR_TOP with SINGLE_TOP reuses an existing settings activity in the task and
			// clears anything above it, instead of stacking a new copy.
			intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
			startActivity( intent );
		}
	}
}
