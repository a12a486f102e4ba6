/*
 * Shows a role picker scene where the player flips through a fixed list of numbered roles with
 * arrow buttons or horizontal swipes, then taps the centred avatar to request that role from the
 * server. The avatar on screen is always found by key 888 and its invisible tap button by key 889,
 * so every role change retires the old pair and adds a new one under the same keys. Tapping starts
 * a RoleLoadTask, whose background fetch hands its result to showRoleResult on the UI thread. The
 * loading flag is shared by loading and leaving: while it is set, a second load or a back press
 * does nothing.
 */
package app.lobby;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Message;

import app.core.AppUtil;
import app.core.MenuItem;
import app.gfx.Button2;
import app.gfx.SceneNode;
import app.gfx.TextSprite;
import app.gfx.TexturedSprite;
import app.net.ServerApi;
import app.net.UserInfoHandler;
import animation.Action;
import animation.AlphaAction;
import animation.Callback;
import animation.CallbackAction;
import animation.MoveToAction;
import animation.ParallelAction;
import animation.ScaleAction;
import animation.SequenceAction;
import button.ImageButton;
import button.Listener;
import button.TouchButton;
import easing.EaseInAction;
import easing.EaseOutAction;

import com.ralvenex.itw.itwmj16.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

public class RoleSelectScene extends BaseScene {
	
	/**
	 * Dialog id for the load result; because it is a compile-time constant it can serve as a case
	 * label in handleMessage, where arg1 2001 leads back to the main menu.
	 */
	private final int resultCode = 2001;
	
	private final ArrayList<RoleEntry> roles = new ArrayList<RoleEntry>();
	/**
	 * Index into roles of the shown role; -1 until initContent picks a starting index.
	 */
	private int currentIndex = -1;
	/**
	 * X of the last touch-down, used as the origin for the drag distance in onTouchMove.
	 */
	private float touchStartX = -1;
	/**
	 * Set once a drag has switched the role, so one gesture switches at most once; onTouchDown
	 * clears it.
	 */
	private boolean swiped = false;
	
	/**
	 * True while a role request is in flight or after a scene switch has begun; onBackPressed and
	 * loadSelectedRole both return early when it is set.
	 */
	private boolean loading = false;
	
	/**
	 * Fetches the chosen role off the UI thread and reports to the scene in onPostExecute.
	 */
	private static class RoleLoadTask extends AsyncTask<Void, Void, UserInfoHandler> {
		/**
		 * Held weakly so a pending request does not keep a scene alive that has been left; if it
		 * is gone the result is dropped.
		 */
		private final WeakReference<RoleSelectScene> sceneRef;
		private final int roleId;
		
		public RoleLoadTask(RoleSelectScene scene, int roleId) {
			super();
			
			this.sceneRef = new WeakReference<RoleSelectScene>(scene);
			this.roleId = roleId;
		}
		@Override
		protected UserInfoHandler doInBackground(Void... params) {
			// Any exception becomes a null result, which showRoleResult treats as result code 0.
			try {

				UserInfoHandler roleInfo = ServerApi.fetchRole(roleId);

				return roleInfo;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		
		@Override
        protected void onPostExecute(UserInfoHandler result) {

			RoleSelectScene instance = sceneRef.get();
			if(instance == null) return;
			
			instance.showRoleResult(result);
		}
	}
	
	public class RoleEntry {
		public int id;
		public String nickname;
		
		public RoleEntry(int id, String nickname) {
			this.id = id;
			this.nickname = nickname;
		}
	}
	
	/**
	 * Adds music, service, rate and exit items before the base menu is shown.
	 */
	@Override
	public void showMenu(ArrayList<MenuItem> menuItems) {
		final MenuItem musicItem = new MenuItem();
        // The music item offers the opposite of the current state: id 10001 with the music-off
        // label when music is on, otherwise 10002 with the music-on label; onMenuAction treats
        // both ids as a toggle.
        if(AppHelper.musicOn) {
	        musicItem.setIcon(AppUtil.loadAssetBitmap("menu_musicoff.png"));
	        musicItem.setPressedIcon(AppUtil.loadAssetBitmap("menu_musicoff2.png"));
	        musicItem.setLabel(AppUtil.resources.getString(R.string.menu_txt_musicoff));
	        musicItem.setId(10001);
        }
        else {
	        musicItem.setIcon(AppUtil.loadAssetBitmap("menu_musicon.png"));
	        musicItem.setPressedIcon(AppUtil.loadAssetBitmap("menu_musicon2.png"));
	        musicItem.setLabel(AppUtil.resources.getString(R.string.menu_txt_musicon));
	        musicItem.setId(10002);
        }
        menuItems.add(musicItem);
        
        final MenuItem serviceItem = new MenuItem();
        serviceItem.setIcon(AppUtil.loadAssetBitmap("menu_service.png"));
        serviceItem.setPressedIcon(AppUtil.loadAssetBitmap("menu_service2.png"));
        serviceItem.setLabel(AppUtil.resources.getString(R.string.menu_txt_service));
        serviceItem.setId(10003);
        menuItems.add(serviceItem);
        
        final MenuItem rateItem = new MenuItem();
        rateItem.setIcon(AppUtil.loadAssetBitmap("menu_rate.png"));
        rateItem.setPressedIcon(AppUtil.loadAssetBitmap("menu_rate2.png"));
        rateItem.setLabel(AppUtil.resources.getString(R.string.menu_txt_rate));
        rateItem.setId(10004);
        menuItems.add(rateItem);

        final MenuItem closeItem = new MenuItem();
        closeItem.setIcon(AppUtil.loadAssetBitmap("menu_exit.png"));
        closeItem.setPressedIcon(AppUtil.loadAssetBitmap("menu_exit2.png"));
        closeItem.setLabel(AppUtil.resources.getString(R.string.menu_txt_exit));
        closeItem.setId(10007);
        menuItems.add(closeItem);
        
        super.showMenu(menuItems);
	}
	
	@Override
	public boolean onBackPressed() {
		if(loading) return true;
		
		loading = true;
		switchScene(new MainMenuScene2());
		
		return true;
	}
	
	@Override
	public void onMenuAction(int id) {
		switch(id) {
		case 10001:
		case 10002: {
			AppHelper.setMusicEnabled(getActivity(), !AppHelper.musicOn);
			break;
		}
		case 10003: {
	    	AppHelper.showServiceDialog(getActivity(), false, 0);
	    	break;
		}
		case 10004: {
	    	AppHelper.rateApp(getActivity());
	    	break;
		}
		case 10007: {
			// The exit confirmation uses id 10007, which handleMessage answers with a fade-out and
			// app exit.
			getHandler().post(new Runnable() {
	    		@Override
	    		public void run() {
					AppHelper.showMessageDialog(getActivity(), "",
							AppUtil.resources.getString(R.string.txt_terminal), true, false, 10007);
	    		}
	    	});
	    	break;
		}
		}
	}
	
	@Override
	 public void initContent() {
		// Roles 1 to 10 are always present; role 11 is added only when AppHelper.maxRoleId is at
		// least 11, so roles holds 10 or 11 entries.
		roles.add(new RoleEntry(1, AppUtil.resources.getString(R.string.nickname1)));
		roles.add(new RoleEntry(2, AppUtil.resources.getString(R.string.nickname2)));
		roles.add(new RoleEntry(3, AppUtil.resources.getString(R.string.nickname3)));
		roles.add(new RoleEntry(4, AppUtil.resources.getString(R.string.nickname4)));
		roles.add(new RoleEntry(5, AppUtil.resources.getString(R.string.nickname5)));
		roles.add(new RoleEntry(6, AppUtil.resources.getString(R.string.nickname6)));
		roles.add(new RoleEntry(7, AppUtil.resources.getString(R.string.nickname7)));
		roles.add(new RoleEntry(8, AppUtil.resources.getString(R.string.nickname8)));
		roles.add(new RoleEntry(9, AppUtil.resources.getString(R.string.nickname9)));
		roles.add(new RoleEntry(10, AppUtil.resources.getString(R.string.nickname10)));
		if(AppHelper.maxRoleId >= 11)
			roles.add(new RoleEntry(11, AppUtil.resources.getString(R.string.nickname11)));
		
		final TexturedSprite bg = new TexturedSprite(AppUtil.loadAssetBitmap("bg.jpg"));
		bg.setPosition(0, 0);
		// Positions throughout use a 960 by 640 layout, so the role display sits at its centre,
		// 480 by 320.
		bg.setSize(960, 640);
		bg.setFillScreen(true);
		addChild(bg);

		final SceneNode topbarNode = AppHelper.textureAtlas.getSprite("topbar.png");
		topbarNode.setAnchor(0, 1);
		topbarNode.setPosition(0, 640);
		addChild(topbarNode);
		
		final SceneNode logoNode = AppHelper.textureAtlas.getSprite("logo.png");
		logoNode.setAnchor(0, 0);
		logoNode.setPosition(5, -15);
		topbarNode.addChild(logoNode);

		final PlayerInfoBar header = new PlayerInfoBar(getGameLock());
		addChild(header);
		
		SceneNode pt = AppHelper.createParticleEffect();
		addChild(pt, 1);
		
		// Starts at the role whose id equals AppHelper.tempNumberB, falling back to index 0; for
		// example a value of 4 gives index 3, and 42 gives 0.
		currentIndex = 0;
		for(int i = 0; i < roles.size(); ++i) {
			if(roles.get(i).id == AppHelper.tempNumberB) {
				currentIndex = i;
				break;
			}
		}
		
		final TextSprite changeRoleLabel = new TextSprite(AppUtil.resources.getString(R.string.txt_changerole));
		changeRoleLabel.setAnchor(0.5f, 0);
		changeRoleLabel.setPosition(480, 120);
		changeRoleLabel.setTextColor(Color.WHITE);
		changeRoleLabel.setTextSize(28);
		addChild(changeRoleLabel, 2);
		
		final SceneNode roleImageNode = AppHelper.textureAtlas.getSprite(String.format(Locale.US, "r%dicon.png", roles.get(currentIndex).id));
		roleImageNode.setAnchor(0.5f, 0.5f);
		// Key 888 marks the avatar currently in the centre; showPreviousRole, showNextRole and
		// onTouchMove find it by this key.
		roleImageNode.setKey(888);
		roleImageNode.setPosition(480, 320);
		addChild(roleImageNode);
		
		final TextSprite textNode = new TextSprite(roles.get(currentIndex).nickname);
		textNode.setTextSize(30);
		textNode.setTextColor(Color.WHITE);
		textNode.setShadow(0.05f, 2, 2, Color.DKGRAY);
		textNode.setAnchor(0.5f, 0);
		// The nickname is a child of the avatar, so it moves and fades with it.
		textNode.setPosition(roleImageNode.getWidth() / 2, 0);
		roleImageNode.addChild(textNode);
		
		// A transparent 200 by 200 button over the avatar, marked with key 889, makes the avatar
		// tappable.
		final ImageButton roleButton = new ImageButton(AppUtil.loadRawBitmap(R.drawable.empty));
		roleButton.setSize(200, 200);
		roleButton.setKey(889);
		roleButton.setAnchor(0.5f, 0.5f);
		roleButton.setClickListener(new Listener() {
			@Override
			public void onClick(TouchButton button) {
				onAvatarTapped(RoleSelectScene.this);

			}
		});
		roleButton.setPosition(480, 320);
		addChild(roleButton);
		
		final Button2 lbtn = new Button2("arrowl.png", "arrowl2.png", AppHelper.textureAtlas);
		lbtn.setAnchor(0, 0.5f);
		lbtn.setPosition(20, 290);
		lbtn.setListener(new Button2.ButtonListener() {
			@Override
			public void onClick(Button2 b) {
				AppHelper.playSound();
				
				getHandler().post(new Runnable() {
		    		@Override
		    		public void run() {
		    			// The role change alters the scene tree, so it runs on the handler under
		    			// the game lock.
		    			synchronized (getGameLock()) {
		    				goPreviousRole(RoleSelectScene.this);
		    			}
		    		}
		    	});
			}
		});
		addChild(lbtn, 3);
		
		// The right arrow reuses the left-arrow images, mirrored by the -1 horizontal scale and
		// anchored on its right edge.
		final Button2 rbtn = new Button2("arrowl.png", "arrowl2.png", AppHelper.textureAtlas);
		rbtn.setAnchor(1, 0.5f);
		rbtn.setScale(-1, 1);
		rbtn.setPosition(940, 290);
		rbtn.setListener(new Button2.ButtonListener() {
			@Override
			public void onClick(Button2 b) {
				AppHelper.playSound();
				
				getHandler().post(new Runnable() {
		    		@Override
		    		public void run() {
		    			synchronized (getGameLock()) {
		    				goNextRole(RoleSelectScene.this);
		    			}
		    		}
		    	});
			}
		});
		addChild(rbtn, 3);
		
		final Button2 btny = new Button2("common_menubtn.png", "common_menubtn2.png", AppHelper.textureAtlas);
        btny.setAnchor(0, 0);
        btny.setPosition(0, 0);
        btny.setListener(new Button2.ButtonListener() {
			@Override
			public void onClick(Button2 b) {
				AppHelper.playSound();
				
				 getHandler().post(new Runnable() {
		    		@Override
		    		public void run() {
		    			showDefaultMenu();
		    		}
		    	});
			}
		});
        addChild(btny, 3);
        
        final Button2 btnx = new Button2("common_backbtn.png", "common_backbtn2.png", AppHelper.textureAtlas);
        btnx.setAnchor(1, 0);
        btnx.setPosition(960, 0);
        btnx.setListener(new Button2.ButtonListener() {
			@Override
			public void onClick(Button2 b) {
				AppHelper.playSound();
				
				getHandler().post(new Runnable() {
		    		@Override
		    		public void run() {
		    			onBackPressed();
		    		}
		    	});
			}
		});
        addChild(btnx, 3);
	}
	
	@Override
	public void onEnter() {

		// The banner appears only when bit 0x400 is set in AppHelper.adShowLocation.
		if((AppHelper.adShowLocation & 0x400L) > 0L) {
			AppHelper.showBannerAd(getActivity(), getContentLayout());
		}

		getHandler().post(new Runnable() {
			@Override
			public void run() {
				// Any marquee still attached is removed first so only one is in the layout after
				// the new one is added.
				if(AppHelper.marqueeFlipper != null) {
					getContentLayout().removeView(AppHelper.marqueeFlipper);
				}
				
				AppHelper.marqueeFlipper = AppHelper.createMarqueeView(getActivity());
				getContentLayout().addView(AppHelper.marqueeFlipper);
			}
	    });
		
		super.onEnter();
	}
	
	@Override
	public void onExit() {
		// Reverses onEnter: the banner is cleared and the shared marquee is detached and set to
		// null.
		AppHelper.clearBanner(getContentLayout());
		
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				if(AppHelper.marqueeFlipper != null) {
					getContentLayout().removeView(AppHelper.marqueeFlipper);
				}
				
				AppHelper.marqueeFlipper = null;
			}
	    });
		
		super.onExit();
	}
	
	@Override
	 public void handleMessage(Message msg) {
	 
		// Only messages whose what is 7001 are handled here; every message is then passed on to
		// the base class.
		if(msg.what == 7001) {
			switch(msg.arg1) {
			case resultCode: {
				onBackPressed();
				break;
			}
			case 10007: {
				// When arg2 is 1 the scene fades to transparent over 500 and then exits the app.
				if(msg.arg2 == 1) {
					final ArrayList<Action> actions = new ArrayList<Action>();
					actions.add(new AlphaAction(0, 500, true));
					actions.add(new CallbackAction(new Callback() {
						@Override
		                public void invoke(SceneNode node) {
							AppHelper.exitApp(getActivity());
			            }
					}));
					
					final SequenceAction sequenceAction = new SequenceAction(actions);
		            addComponent(sequenceAction);
				}
				break;
			}
			}
		}
		
		super.handleMessage(msg);
	 }

	@Override
	public void onTouchDown(float x, float y) {
		
		// Starts a new gesture, letting it switch the role once more.
		touchStartX = x;
		swiped = false;
	}
	
	// a long horizontal drag switches the role, a short one on the avatar selects it
	@Override
	public void onTouchMove(float x, float y) {
		
		if(swiped) return;
		// Thresholds trace like this: from a down at x 500, a move to 390 (-110) shows the
		// previous role, to 610 (+110) the next, to 530 (30) may tap the avatar, and 560 (60) does
		// nothing.
		if(x - touchStartX < -100) {
			swiped = true;
			showPreviousRole();
		}
		else if(x - touchStartX > 100) {
			swiped = true;
			showNextRole();
		}
		else if(Math.abs(x - touchStartX) < 50) {
			// Each move within 50 of the start over the avatar starts another press animation and
			// load attempt; the loading flag in loadSelectedRole makes those after the first do
			// nothing while a request is pending.
			final SceneNode targetNode = findChildByKey(888);
			if(targetNode != null && targetNode.containsPoint(x, y)) {
				final ArrayList<Action> actions = new ArrayList<Action>();
				actions.add(new ScaleAction(0.9f, 200));
				actions.add(new ScaleAction(1, 300));
				actions.add(new CallbackAction(new Callback() {
					@Override
	                public void invoke(SceneNode node) {
	                    onAvatarTapped(RoleSelectScene.this);
	                }
				}));
				
				final SequenceAction sequenceAction = new SequenceAction(actions);
				targetNode.addComponent(sequenceAction);
			}
		}
	}
	
	/**
	 * Static forwarders used by the listeners and callbacks, with the scene passed in explicitly.
	 */
	private static void onAvatarTapped(RoleSelectScene instance) {
		instance.loadSelectedRole();
	}

	private static void goPreviousRole(RoleSelectScene instance) {
		instance.showPreviousRole();
	}

	private static void goNextRole(RoleSelectScene instance) {
		instance.showNextRole();
	}
	
	private void showRoleResult(UserInfoHandler result) {
		// Cleared before any branch runs, so the onBackPressed calls reached from here are not
		// blocked by the load that just finished.
		loading = false;
		updateLoadingIndicator(false);
		
		// A null result, whether from a failed fetch or an exception, is mapped to code 0.
		final int resultcode = result == null ? 0 : Integer.parseInt(result.resultCode);
		
		// Code -1 shows the login-expired toast and sends an event instead of a dialog; code 0
		// shows the update error formatted with 0 and leaves the scene.
		if(resultcode == -1) {
			showToastOnUi(AppUtil.resources.getString(R.string.txt_loginexpire));
			sendMjEvent(-1, 0, 0);
			return;
		}
		else if(resultcode == 0) {
			showToastOnUi(String.format(Locale.US, AppUtil.resources.getString(R.string.error_update), 0));
			onBackPressed();
			return;
		}
		
		String msg = result.message;
		
		if(resultcode == 100) {
			// Code 100 refreshes the header found by its key, under the game lock, and skips the
			// refresh if the header is not found.
			synchronized (getGameLock()) {
				final PlayerInfoBar header = (PlayerInfoBar)findChildByKey(2131362177L);
				if(header != null) {
					header.refreshInfo();
				}
			}
			
			msg = msg.isEmpty() ? AppUtil.resources.getString(R.string.txt_updatesuccess) : msg;
		}
		else {			
			// An empty server message is replaced with a local text: the success text for 100,
			// else the error text with the code, for example 5 gives the error formatted with 5.
			msg = msg.isEmpty() ? String.format(Locale.US, AppUtil.resources.getString(R.string.error_update), resultcode) : msg;
		}
		
		final String message = msg;
		
		getHandler().post(new Runnable() {
    		@Override
    		public void run() {
    			// The dialog is shown with resultCode as its id, matching the case in
    			// handleMessage that goes back.
    			AppHelper.showMessageDialog(getActivity(), "", message, false, false, resultCode);
    		}
    	});
	}
	
	private void loadSelectedRole() {
		// Guards against an empty list or an index that has not been set.
		if(currentIndex < 0 || currentIndex >= roles.size()) return;
		if(loading) return;
		
		loading = true;
		// The flag and indicator are set before the task starts; showRoleResult clears both.
		updateLoadingIndicator(true);
		
		final RoleLoadTask task = new RoleLoadTask(this, roles.get(currentIndex).id);
		task.execute();
	}
	
	private void showPreviousRole() {
		// Wraps to the end: from index 0 with 11 roles it goes to 10.
		--currentIndex;
		if(currentIndex < 0) {
			currentIndex = roles.size() - 1;
		}
		
		// The old tap button goes at once, so key 889 again names a single button once the new one
		// is added.
		final ImageButton roleButton = (ImageButton)findChildByKey(889);
		if(roleButton != null) {
			roleButton.removeFromParent();
		}
		
		final TexturedSprite roleImage = (TexturedSprite)findChildByKey(888);
		if(roleImage != null) {
			// Clearing key 888 and the z-order lets the new avatar take over the key while the old
			// one slides out behind it.
			roleImage.setKey(0);
			roleImage.setZOrder(0);
			
			final ArrayList<Action> actions = new ArrayList<Action>();
			// The old avatar eases out to x -200 over 600 while fading out over 300, and the
			// sequence then removes it from the scene.
			actions.add(new EaseInAction( new MoveToAction(-200, 320, 600)));
			actions.add(new AlphaAction(0, 300, true));
			
			final ArrayList<Action> actions2 = new ArrayList<Action>();
			actions2.add(new ParallelAction(actions));
			actions2.add(new CallbackAction(new Callback() {
				@Override
                public void invoke(SceneNode node) {
                	node.removeFromParent();
                }  
			}));
			
			roleImage.addComponent(new SequenceAction(actions2));
		}
		
		final SceneNode roleImageNode = AppHelper.textureAtlas.getSprite(String.format(Locale.US, "r%dicon.png", roles.get(currentIndex).id));
		roleImageNode.setAnchor(0.5f, 0.5f);
		roleImageNode.setKey(888);
		// The new avatar starts off to the right at x 960, fully transparent, and is added above
		// the outgoing one at z-order 1.
		roleImageNode.setPosition(960, 320);
		roleImageNode.applyAlpha(0, true);
		
		addChild(roleImageNode, 1);
		
		final TextSprite textNode = new TextSprite(roles.get(currentIndex).nickname);
		textNode.setTextSize(30);
		textNode.setTextColor(Color.WHITE);
		textNode.setShadow(0.05f, 2, 2, Color.DKGRAY);
		textNode.setAnchor(0.5f, 0);
		textNode.setPosition(roleImageNode.getWidth() / 2, 0);
		roleImageNode.addChild(textNode);
		
		final ImageButton roleButton2 = new ImageButton(AppUtil.loadRawBitmap(R.drawable.empty));
		roleButton2.setSize(200, 200);
		roleButton2.setKey(889);
		roleButton2.setAnchor(0.5f, 0.5f);
		roleButton2.setClickListener(new Listener() {
			@Override
			public void onClick(TouchButton button) {
				onAvatarTapped(RoleSelectScene.this);
			}
		});
		roleButton2.setPosition(480, 320);
		addChild(roleButton2);
		
		final ArrayList<Action> actions = new ArrayList<Action>();
		// Over 600 it eases into the centre at 480 by 320 and fades in to full alpha 255.
		actions.add(new EaseOutAction( new MoveToAction(480, 320, 600)));
		actions.add(new AlphaAction(255, 600, true));
		
		roleImageNode.addComponent(new ParallelAction(actions));
	}
	
	private void showNextRole() {
		// Wraps to the start: past the last index it returns to 0.
		++currentIndex;
		if(currentIndex >= roles.size()) {
			currentIndex = 0;
		}
		
		final ImageButton roleButton = (ImageButton)findChildByKey(889);
		if(roleButton != null) {
			roleButton.removeFromParent();
		}
		
		final TexturedSprite roleImage = (TexturedSprite)findChildByKey(888);
		if(roleImage != null) {
			roleImage.setKey(0);
			roleImage.setZOrder(0);

			final ArrayList<Action> actions = new ArrayList<Action>();
			// Mirrors showPreviousRole: the old avatar leaves to the right, to x 1160.
			actions.add(new EaseInAction( new MoveToAction(1160, 320, 600)));
			actions.add(new AlphaAction(0, 300, true));
			
			final ArrayList<Action> actions2 = new ArrayList<Action>();
			actions2.add(new ParallelAction(actions));
			actions2.add(new CallbackAction(new Callback() {
				@Override
                public void invoke(SceneNode node) {
                	node.removeFromParent();
                }  
			}));
			
			roleImage.addComponent(new SequenceAction(actions2));
		}
		
		final SceneNode roleImageNode = AppHelper.textureAtlas.getSprite(String.format(Locale.US, "r%dicon.png", roles.get(currentIndex).id));
		roleImageNode.setAnchor(0.5f, 0.5f);
		roleImageNode.setKey(888);
		// The new avatar enters from the left edge, x 0.
		roleImageNode.setPosition(0, 320);
		roleImageNode.applyAlpha(0, true);
		
		addChild(roleImageNode, 1);
		
		final TextSprite textNode = new TextSprite(roles.get(currentIndex).nickname);
		textNode.setTextSize(30);
		textNode.setTextColor(Color.WHITE);
		textNode.setShadow(0.05f, 2, 2, Color.DKGRAY);
		textNode.setAnchor(0.5f, 0);
		textNode.setPosition(roleImageNode.getWidth() / 2, 0);
		roleImageNode.addChild(textNode);
		
		final ImageButton roleButton2 = new ImageButton(AppUtil.loadRawBitmap(R.drawable.empty));
		roleButton2.setSize(200, 200);
		roleButton2.setKey(889);
		roleButton2.setAnchor(0.5f, 0.5f);
		roleButton2.setClickListener(new Listener() {
			@Override
			public void onClick(TouchButton button) {
				onAvatarTapped(RoleSelectScene.this);
			}
		});
		roleButton2.setPosition(480, 320);
		addChild(roleButton2);
		
		final ArrayList<Action> actions = new ArrayList<Action>();
		actions.add(new EaseOutAction( new MoveToAction(480, 320, 600)));
		actions.add(new AlphaAction(255, 600, true));
		
		roleImageNode.addComponent(new ParallelAction(actions));
	}
}
