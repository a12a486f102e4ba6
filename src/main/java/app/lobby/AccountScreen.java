/*
 * Lets the player change their account name and/or password and keeps the locally saved login list
 * in step with the result. initContent builds the scene with three text fields under keys 1001 to
 * 1003 and a send button. The send button runs submitAccountUpdate, which validates the fields and
 * starts a LoginTask; the task calls ServerApi.submitLocation off the UI thread and hands the
 * reply to handleLoginResult. The shared busy flag blocks a second submit or back press while a
 * request or scene switch is pending. Dialog results come back through handleMessage, which closes
 * the scene or exits the app.
 */
package app.lobby;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

import com.ralvenex.itw.itwmj16.R;

import animation.AlphaAction;
import animation.Callback;
import animation.CallbackAction;
import animation.SequenceAction;
import app.core.AppUtil;
import app.core.MenuItem;
import app.gfx.Button2;
import app.gfx.SceneNode;
import app.gfx.TexturedSprite;
import app.net.ServerApi;
import app.net.UserInfoHandler;
import button.TextInputButton;

// 帳號/密碼修改
public class AccountScreen extends BaseScene
{
	// 在背景執行帳號/密碼修改請求
	public static class LoginTask extends AsyncTask<Void, Void, UserInfoHandler>
	{  
	    /**
	     * Weak reference, so a scene that has already been discarded is not kept alive by a
	     * running request and simply gets no callback.
	     */
	    public final WeakReference<AccountScreen> activityRef;  
	    public final String account;  
	    public final String pwd;  
	  
	    public LoginTask(AccountScreen activity, String acc, String pwd)
	    {  
	        this.activityRef = new WeakReference<AccountScreen>(activity);  
	        this.account = acc;
	        this.pwd = pwd;
	    }  
	  
	    @Override  
	    public UserInfoHandler doInBackground(Void... params)
	    {  
	    	try
			{
				// Any exception from the server call is caught below and turned into a null
				// result, which handleLoginResult treats as return code 0.
				UserInfoHandler ret = ServerApi.submitLocation( account, pwd );
				return ret;
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			
	    	return null;
	    }
	  
	    // 此方法在主執行緒(UI主執行緒)執行 
	    @Override  
	    public void onPostExecute(UserInfoHandler result)
	    {
	        // The scene may have been collected while the request ran; in that case the result is
	        // dropped.
	        AccountScreen activity = activityRef.get();  
	        if( activity == null )
	        	return;
	        
	        activity.handleLoginResult(result);
	    }
	}
	
	/**
	 * Dialog id passed to showMessageDialog for the update result; handleMessage matches it in
	 * arg1 to leave the scene once that dialog is dismissed.
	 */
	public final int updateResultDialogId = 2001;
	/**
	 * Set by a submit or a back press and cleared only by validation failures and
	 * handleLoginResult, so one request or scene switch runs at a time.
	 */
	public boolean busy = false;
	/**
	 * Values of AppHelper.account and AppHelper.password taken just before the request;
	 * handleLoginResult uses them to find the saved record to rewrite and to tell whether the
	 * password changed.
	 */
	public String previousAccount = "";
	public String previousPassword = "";
	
	@Override
	public boolean onBackPressed()
	{
		// Once busy is set here it is never cleared, so repeated back presses during the scene
		// switch are swallowed.
		if( busy )
			return true;
		
		busy = true;
		
		MainMenuScene2 next = new MainMenuScene2();
		switchScene( next );
		return true;
	}
	
	@Override
	public void initContent()
	{
		// 背景
		TexturedSprite bg = new TexturedSprite( AppUtil.loadAssetBitmap("bg.jpg") );
		// Positions throughout are in a 960x640 layout; setFillScreen lets the background cover
		// other aspect ratios.
		bg.setPosition( 0, 0 );
		bg.setSize( 960, 640 );
		bg.setFillScreen( true );
		addChild( bg );
		
		// 遊戲Logo
		SceneNode header = AppHelper.textureAtlas.createSprite("topbar.png");
		header.setAnchor(0, 1);
		header.setPosition( 0, 640 );
		addChild( header );
		
		SceneNode logo = AppHelper.textureAtlas.createSprite("logo.png");
		logo.setAnchor(0, 0);
		logo.setPosition(5, -15);
		header.addChild( logo );
		
		// 點數資訊
		PlayerInfoBar infobar = new PlayerInfoBar( getGameLock() );
		addChild( infobar );
		
		addChild( AppHelper.createParticleEffect(), 1 );
		
		// ========== 修改帳號 ==========
		// tag 修改帳號
		SceneNode c_accountbanner = AppHelper.fullscreenAd.createSprite("tagchangeacc.png");
		c_accountbanner.setAnchor(1, 0);
		c_accountbanner.setPosition(520, 380);
		c_accountbanner.setScale(1.7f);
		addChild( c_accountbanner );
		
		// tag 帳號限制
		SceneNode c_accountbannerText = AppHelper.fullscreenAd.createSprite("tagaccnote.png");
		c_accountbannerText.setAnchor(0, 0);
		c_accountbannerText.setPosition(610, 340);
		c_accountbannerText.setScale(0.8f);
		addChild( c_accountbannerText );
		
		// 會員
		SceneNode line40 = AppHelper.textureAtlas.createSprite("linemember.png");
		line40.setAnchor(0.5f, 0.5f);
		line40.setPosition( 480, 330 );
		addChild( line40 );
		
		
		// tag 設定新密碼
		SceneNode c_newpwdbanner1 = AppHelper.fullscreenAd.createSprite("tagchangepass1.png");
		c_newpwdbanner1.setAnchor(1, 0);
		c_newpwdbanner1.setPosition(520, 260);
		c_newpwdbanner1.setScale(1.7f);
		addChild( c_newpwdbanner1 );
		
		// tag 設定新密碼
		SceneNode c_newpwdbanner2 = AppHelper.fullscreenAd.createSprite("tagchangepass2.png");
		c_newpwdbanner2.setAnchor(1, 0);
		c_newpwdbanner2.setPosition(520, 190);
		c_newpwdbanner2.setScale(1.7f);
		addChild( c_newpwdbanner2 );
		
		// tag 密碼限制
		SceneNode c_newpwdbannerText = AppHelper.fullscreenAd.createSprite("tagpassnote.png");
		c_newpwdbannerText.setAnchor(0, 0);
		c_newpwdbannerText.setPosition(610, 177);
		c_newpwdbannerText.setScale(0.8f);
		addChild( c_newpwdbannerText );
		
		// 輸入欄位
		TextInputButton tiBTN = new TextInputButton( getActivity(), new RectF(0,0,350,52));
		tiBTN.setAnchor(0, 0);
		float r_x = 260;
		float r_y = 373;
		tiBTN.setPosition(r_x, r_y);
		tiBTN.setTextSize( 26 );
		tiBTN.setPassword( false );
		tiBTN.setBorder(true, 16);
		tiBTN.setDialogWidth( 480 );
		tiBTN.setHint2( AppUtil.resources.getString( R.string.txt_newaccount ) );
		tiBTN.setPositiveButtonText( AppUtil.resources.getText( R.string.alert_dlg_ok ).toString() );
		tiBTN.setNegativeButtonText( AppUtil.resources.getText( R.string.alert_dlg_cancel ).toString() );
		tiBTN.setKey( 1001 );
		addChild( tiBTN );
		
		// 輸入欄位
		TextInputButton tiBTN2 = new TextInputButton( getActivity(), new RectF(0,0,350,52));
		tiBTN2.setAnchor(0, 0);
		r_x = 260;
		r_y = 255;
		tiBTN2.setPosition(r_x, r_y);
		tiBTN2.setTextSize( 26 );
		tiBTN2.setPassword( false );
		tiBTN2.setBorder(true, 16);
		tiBTN2.setDialogWidth( 480 );
		tiBTN2.setHint2( AppUtil.resources.getString( R.string.txt_newpassword1 ) );
		tiBTN2.setPositiveButtonText( AppUtil.resources.getText( R.string.alert_dlg_ok ).toString() );
		tiBTN2.setNegativeButtonText( AppUtil.resources.getText( R.string.alert_dlg_cancel ).toString() );
		// The last setPassword call wins, so this field and the confirmation field mask their text
		// while the account field does not.
		tiBTN2.setPassword( true );
		tiBTN2.setKey( 1002 );
		addChild( tiBTN2 );		
		
		// 輸入欄位
		TextInputButton tiBTN3 = new TextInputButton( getActivity(), new RectF(0,0,350,52));
		tiBTN3.setAnchor(0, 0);
		r_x = 260;
		r_y = 185;
		tiBTN3.setPosition(r_x, r_y);
		tiBTN3.setTextSize( 26 );
		tiBTN3.setPassword( false );
		tiBTN3.setBorder(true, 16);
		tiBTN3.setDialogWidth( 480 );
		tiBTN3.setHint2( AppUtil.resources.getString( R.string.txt_newpassword2 ) );
		tiBTN3.setPositiveButtonText( AppUtil.resources.getText( R.string.alert_dlg_ok ).toString() );
		tiBTN3.setNegativeButtonText( AppUtil.resources.getText( R.string.alert_dlg_cancel ).toString() );
		tiBTN3.setPassword( true );
		tiBTN3.setKey( 1003 );
		addChild( tiBTN3 );		
		
		// 送出按鈕
		Button2 c_sendBTN = new Button2( "accpwd_sendbtn.png", "accpwd_sendbtn2.png", AppHelper.fullscreenAd );
		c_sendBTN.setAnchor(0.5f, 1.0f);
		c_sendBTN.setPosition( 480, 170);
		c_sendBTN.setButtonListener( new Button2.ButtonListener()
		{
			@Override
			public void onClick(Button2 sender)
			{
				AppHelper.playSound();
				// Work from button clicks is posted to the handler rather than run inside the
				// click callback.
				getHandler().post( new Runnable()
				{
					@Override
					public void run()
					{
						submitAccountUpdate();
					}
				});
			}
		});
		addChild( c_sendBTN, 3 );
		
		Button2 menuBTN = new Button2( "common_menubtn.png", "common_menubtn2.png", AppHelper.textureAtlas );
		menuBTN.setAnchor(0, 0);
		menuBTN.setPosition( 0, 0 );
		menuBTN.setButtonListener( new Button2.ButtonListener()
		{
			@Override
			public void onClick(Button2 sender)
			{
				AppHelper.playSound();
				getHandler().post( new Runnable()
				{
					@Override
					public void run()
					{
						showDefaultMenu();
					}
				});
			}
		});
		addChild( menuBTN, 3 );
		
		Button2 backBTN = new Button2( "common_backbtn.png", "common_backbtn2.png", AppHelper.textureAtlas );
		backBTN.setAnchor(1, 0);
		backBTN.setPosition( 960, 0 );
		backBTN.setButtonListener( new Button2.ButtonListener()
		{
			@Override
			public void onClick(Button2 sender)
			{
				AppHelper.playSound();
				getHandler().post( new Runnable()
				{
					@Override
					public void run()
					{
						onBackPressed();
					}
				});
			}
		});
		addChild( backBTN, 3 );
	}
	
	@Override
	public void showMenu(ArrayList<MenuItem> menuItems)
	{
		MenuItem menuItem = null;
		
		menuItem = new MenuItem();
		// The music entry reflects the current state: command 10001 when music is on, 10002 when
		// it is off; onMenuAction treats both the same way, by flipping AppHelper.musicOn.
		if( AppHelper.musicOn )
		{
			menuItem.setIcon( AppUtil.loadAssetBitmap("menu_musicoff.png") );
	  		menuItem.setPressedIcon( AppUtil.loadAssetBitmap("menu_musicoff2.png") );
	  		menuItem.setLabel( AppUtil.resources.getString( R.string.menu_txt_musicoff ) );
	  		menuItem.setCommand( 10001 );
		}
		else
		{
			menuItem.setIcon( AppUtil.loadAssetBitmap("menu_musicon.png") );
	  		menuItem.setPressedIcon( AppUtil.loadAssetBitmap("menu_musicon2.png") );
	  		menuItem.setLabel( AppUtil.resources.getString( R.string.menu_txt_musicon ) );
	  		menuItem.setCommand( 10002 );
		}
		menuItems.add( menuItem );
  		
		menuItem = new MenuItem();
		menuItem.setIcon( AppUtil.loadAssetBitmap("menu_service.png") );
  		menuItem.setPressedIcon( AppUtil.loadAssetBitmap("menu_service2.png") );
  		menuItem.setLabel( AppUtil.resources.getString( R.string.menu_txt_service ) );
  		menuItem.setCommand( 10003 );
  		menuItems.add( menuItem );
  		
  		menuItem = new MenuItem();
		menuItem.setIcon( AppUtil.loadAssetBitmap("menu_rate.png") );
  		menuItem.setPressedIcon( AppUtil.loadAssetBitmap("menu_rate2.png") );
  		menuItem.setLabel( AppUtil.resources.getString( R.string.menu_txt_rate ) );
  		menuItem.setCommand( 10004 );
  		menuItems.add( menuItem );
  		
  		menuItem = new MenuItem();
		menuItem.setIcon( AppUtil.loadAssetBitmap("menu_exit.png") );
  		menuItem.setPressedIcon( AppUtil.loadAssetBitmap("menu_exit2.png") );
  		menuItem.setLabel( AppUtil.resources.getString( R.string.menu_txt_exit ) );
  		menuItem.setCommand( 10007 );
  		menuItems.add( menuItem );
  		
		super.showMenu( menuItems );
	}
	
	@Override
	public void onMenuAction(int i)
	{
		switch( i )
		{
			case 10001:		// 靜音
			case 10002:
				AppHelper.setMusicEnabled( getActivity(), !AppHelper.musicOn );
				break;
				
			case 10003:		// 客服資訊
				AppHelper.showServiceDialog( getActivity(), false, 0 );
				break;
				
			case 10004:		// 評分
				AppHelper.rateApp( getActivity() );
				break;
				
			case 10007:		// 結束
				// Asks for confirmation through a dialog with id 10007; the answer arrives in
				// handleMessage, which exits only when arg2 is 1.
				getHandler().post( new Runnable()
				{
					@Override
					public void run()
					{
						AppHelper.showMessageDialog( getActivity(), "", AppUtil.resources.getString( R.string.txt_terminal ), true, false, 10007 );
					}
				});
				break;
		}
	}
	
	@Override
	public void handleMessage(Message msg)
	{
		// arg1 is compared against the dialog ids this class passes to showMessageDialog.
		if( msg.what == 7001 )
		{
			if( msg.arg1 == updateResultDialogId )
			{
				onBackPressed();
			}
			else if( msg.arg1 == 10007 )
			{
				if( msg.arg2 == 1 )
				{
					// Fades the scene to alpha 0 over 500 and only then, through the callback
					// action, exits the app.
					ArrayList actions = new ArrayList();
					actions.add( new AlphaAction(0, 500, true) );
					actions.add( new CallbackAction( new Callback()
					{
						@Override
						public void invoke(SceneNode target)
						{
							AppHelper.exitApp( getActivity() );
						}
					}));
					addComponent( new SequenceAction(actions) );
				}
			}
		}
		
		super.handleMessage( msg );
	}
	
	@Override
	public void onEnter()
	{
		// The banner is shown only when bit 0x200 of AppHelper.adShowLocation is set.
		if( (AppHelper.adShowLocation & 0x200) > 0 )
		{
			AppHelper.showBannerAd( getActivity(), getContentLayout() );
		}
		
		getHandler().post( new Runnable()
		{
			@Override
			public void run()
			{
				// Removes any marquee view left over from another scene before creating a new one,
				// so the layout holds at most one.
				if( AppHelper.marqueeFlipper != null )
					getContentLayout().removeView( AppHelper.marqueeFlipper );
				
				AppHelper.marqueeFlipper = AppHelper.createMarqueeView( getActivity() );
	  			getContentLayout().addView( AppHelper.marqueeFlipper );
			}
		});
		
		super.onEnter();
	}
	
	@Override
	public void onExit()
	{
		AppHelper.clearBanner( getContentLayout() );
		
		getHandler().post( new Runnable()
		{
			@Override
			public void run()
			{
				if( AppHelper.marqueeFlipper != null )
					getContentLayout().removeView( AppHelper.marqueeFlipper );
				// Clearing the shared static lets the next scene know no marquee is attached.
				AppHelper.marqueeFlipper = null;
			}
		});
		
		super.onExit();
	}
	
	// 帳號修改
	public final void submitAccountUpdate()
	{
		// Ignores a submit while a request or scene switch is pending; every early return below
		// resets busy so the user can correct the input and retry.
		if( busy )
			return;
		
		busy = true;
		
		String account = "";
		String password = "";
		String password2 = "";
		int len;
		
		// The fields are read under the game lock, which guards the scene's children.
		synchronized ( getGameLock() )
		{
			TextInputButton tiBTN = (TextInputButton) findChildByKey( 1001 );
			if( tiBTN != null )
				account = tiBTN.getText2();
			
			TextInputButton tiBTN2 = (TextInputButton) findChildByKey( 1002 );
			if( tiBTN2 != null )
				password = tiBTN2.getText2();
			
			TextInputButton tiBTN3 = (TextInputButton) findChildByKey( 1003 );
			if( tiBTN3 != null )
				password2 = tiBTN3.getText2();
		}
		
		// Bit 1 marks a changed account and bit 2 a changed password. For example, account "abc"
		// different from the current one with both passwords blank gives 1; the current account
		// with matching passwords "pw1" gives 2; nothing changed gives 0.
		int nMode = 0;
			
		if( account.length() > 0 )
		{
			len = account.length();
			// Accepted account length is 2 to 12 characters; "a" or a 13-character name is
			// rejected here.
			if( len < 2 || len > 12 )
			{
				busy = false;
				getHandler().post( new Runnable()
				{
					@Override
					public void run()
					{
						AppHelper.showMessage( getActivity(), "", AppUtil.resources.getString( R.string.error_accountlength ) );
					}
				});
				return;
			}

			if( account.compareTo( AppHelper.account ) == 0 )
			{
				// An unchanged account is sent as an empty string, so only the password part
				// applies.
				account = "";
			}
			else
			{
				nMode |= 1;
			}
		}

		// Only the first password is length-checked. If it is blank but the confirmation is not,
		// the length 0 fails this check before the equality test runs.
		if( password.length() > 0 || password2.length() > 0 )
		{
			len = password.length();
			if( len < 2 || len > 12 )
			{
				busy = false;
				getHandler().post( new Runnable()
				{
					@Override
					public void run()
					{
						AppHelper.showMessage( getActivity(), "", AppUtil.resources.getString( R.string.error_passwordlength ) );
					}
				});
				return;
			}

			// Compare password /
			if( !password.equals( password2 ) )
			{
				busy = false;
				getHandler().post( new Runnable()
				{
					@Override
					public void run()
					{
						AppHelper.showMessage( getActivity(), "", AppUtil.resources.getString( R.string.error_passworderror ) );
					}
				});
				return;
			}

			nMode |= 2;
		}

		if( nMode == 0 )
		{
			busy = false;
			getHandler().post( new Runnable()
			{
				@Override
				public void run()
				{
					AppHelper.showMessage( getActivity(), "", AppUtil.resources.getString( R.string.error_updateaccpwd ) );
				}
			});
			return;
		}
		
		// The mode bits only decide whether to send; the task receives the raw strings, with an
		// empty account meaning no account change and an empty password meaning no password
		// change.
		updateLoadingIndicator( true );
		
		previousAccount = AppHelper.account;
		previousPassword = AppHelper.password;
	    new LoginTask( this, account, password ).execute();	
	}
	
	// 更新輸入資訊
	public final void handleLoginResult(UserInfoHandler results)
	{
		// busy is cleared first so the onBackPressed calls reached from this result (directly for
		// code 0, or through the result dialog) are not swallowed.
		busy = false;
		updateLoadingIndicator( false );
		
		int returnCode = 0;
		String message = "";
		
		// A null result (request failed) leaves returnCode at 0 and message empty.
		if( results != null )
		{
			returnCode = Integer.parseInt( results.resultCode );
			message = results.message;
	    }
		
		if( returnCode == -1 )
		{
			showToastOnUi( AppUtil.resources.getString( R.string.txt_loginexpire ) );
			
			// Code -1 shows the expiry toast and raises event -1; no dialog is shown and the scene
			// stays.
			sendMjEvent( -1, 0, 0 );
	    }
	    else if( returnCode == 0 )
		{
			// Code 0, including a failed request, shows the error text with 0 filled in and leaves
			// the scene at once.
			showToastOnUi( String.format(Locale.US, AppUtil.resources.getString( R.string.error_update ), returnCode) );
			
			onBackPressed();
	    }
		else
		{
			// Only code 100 rewrites saved preferences and refreshes the info bar; any other code
			// shows the server message, or the error text with the code when the message is empty.
			if( returnCode == 100 )
			{
				try
				{
					SharedPreferences preferences = getActivity().getSharedPreferences("Avector.iTWMJ", Context.MODE_PRIVATE); 
					SharedPreferences.Editor editor = preferences.edit();

					// Login type 0 keeps up to five saved account/password pairs under keys
					// Saveacc_1..5 and Savepwd_1..5; types 1 and 2 keep a single account key each.
					if ( AppHelper.loginType == 0)
					{
						class Location
						{
							private String account = "";
							private String password = "";
							
							public String getAccount()
							{
								return account;
							}
							public String setAccount(String account)
							{
								return this.account = account;
							}
							public String getPassword()
							{
								return password;
							}
							public String setPassword(String password)
							{
								return this.password = password;
							}
						}
						Location saveAccount[] = new Location[5];
						int nAccRecord = 0;

						// Non-empty slots are packed to the front of the array, and every entry is
						// created so later loops never meet null. For example, filled slots 1 and
						// 3 become entries 0 and 1, with entries 2 to 4 empty.
						for(int i=0; i<5; i++)
						{
							saveAccount[i] = new Location();
							String tmpAccount = preferences.getString(String.format(Locale.US, "Saveacc_%d", i+1), "");
							if( !"".equals(tmpAccount) )
							{
								saveAccount[nAccRecord].setAccount( tmpAccount );
								saveAccount[nAccRecord].setPassword( preferences.getString(String.format(Locale.US, "Savepwd_%d", i+1), "") );
								nAccRecord++;
							}
						}

						for(int i=0; i<nAccRecord; i++)
						{
							// The record matching the old account, ignoring case, takes the new
							// account name and becomes the UseAccount value; its stored password
							// is replaced with an encrypted new one only when the password differs
							// from the value captured before the request, otherwise the stored
							// value is kept as read.
							if( saveAccount[i].getAccount().compareToIgnoreCase(previousAccount) == 0 )
							{
								editor.putString( "UseAccount", AppHelper.account );
								saveAccount[i].setAccount( AppHelper.account );
								if( AppHelper.password.compareTo(previousPassword) != 0 )
									saveAccount[i].setPassword( AppUtil.encrypt(AppHelper.password) );
								break;
							}
						}

						// All ten keys are queued for removal before the list is rewritten, so
						// slots beyond the new count disappear.
						for(int i=0; i<5; i++) 
						{
							editor.remove(String.format(Locale.US, "Saveacc_%d", i+1) );
							editor.remove(String.format(Locale.US, "Savepwd_%d", i+1) );
						}

						int nCurAccount = 0;
						// Non-empty entries are written to consecutive slots from 1. The write to
						// slot nCurAccount+1 always follows that slot's removal, because
						// nCurAccount never exceeds i, so the written value wins in the editor.
						for(int i=0; i<5; i++)
						{
							editor.remove(String.format(Locale.US, "Saveacc_%d", i+1) );
							editor.remove(String.format(Locale.US, "Savepwd_%d", i+1) );

							if( !saveAccount[i].getAccount().isEmpty() )
							{
								editor.putString( String.format(Locale.US, "Saveacc_%d", nCurAccount+1), saveAccount[i].getAccount() );
								editor.putString( String.format(Locale.US, "Savepwd_%d", nCurAccount+1), saveAccount[i].getPassword() );
								nCurAccount++;
							}
						}
					}
					else if( AppHelper.loginType == 1)
					{
						editor.putString( "FBAccount", AppHelper.account );
					}
					else if( AppHelper.loginType == 2)
					{
						editor.putString( "GGAccount", AppHelper.account );
					}

					// apply writes the batch asynchronously; an exception anywhere in this block
					// skips it, so the preferences are left unchanged, but the success dialog
					// still follows.
					editor.apply();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}

				if( message.isEmpty() )
				{
					message = AppUtil.resources.getString( R.string.txt_updatesuccess );
				}

				// 點數資訊
				synchronized( getGameLock() )
				{
					// The info bar is looked up by this key under the game lock and refreshed only
					// if present.
					PlayerInfoBar infobar = (PlayerInfoBar) findChildByKey( 2131362177L );
					if( infobar != null )
						infobar.refreshInfo();
				}
			}
			else if( message.isEmpty() )
			{
				message = String.format(Locale.US, AppUtil.resources.getString( R.string.error_update ), returnCode);
			}

			final String msg = message;

			// 修改帳號成功與否
			getHandler().post( new Runnable()
			{
				@Override
				public void run()
				{
					// The result dialog uses updateResultDialogId, so dismissing it leads through
					// handleMessage back to onBackPressed.
					AppHelper.showMessageDialog( getActivity(), "", msg, false, false, updateResultDialogId );
				}
			});
		}
	}
}
