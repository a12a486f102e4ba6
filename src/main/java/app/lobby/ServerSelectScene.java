/*
 * Runs a swipeable carousel of game servers and drives the login handshake for the one the user
 * picks. On entry, ServerListTask fetches the server list in the background and handleLoginResult
 * places the first server card. Arrows or drags call the scroll methods, which swap the card keyed
 * 888 and the invisible hit button keyed 889. Tapping the card plays a scale animation, and then
 * connectToServer starts LoginTask. When LoginTask connects, it starts the listener and
 * message-loop threads. processNextMessage then takes server replies one at a time from the shared
 * AppHelper.initLanguage list, which is locked on its own monitor, until the lobby opens or an
 * error resets the session.
 */
package app.lobby;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Locale;

import com.ralvenex.itw.itwmj16.R;

import button.ImageButton;
import button.Listener;
import button.TouchButton;
import app.core.AppUtil;
import app.core.MenuItem;
import app.core.TextureAtlas;
import app.gfx.Button2;
import app.gfx.Rect2;
import app.gfx.SceneNode;
import app.gfx.TextSprite;
import app.gfx.TexturedSprite;
import app.net.Connection;
import app.net.ConnectionThread;
import app.net.MessageLoop;
import app.net.ServerApi;
import app.net.ServerListHandler;
import animation.AlphaAction;
import animation.Action;
import animation.Callback;
import animation.CallbackAction;
import animation.MoveToAction;
import animation.ParallelAction;
import animation.ScaleAction;
import animation.SequenceAction;
import easing.EaseInAction;
import easing.EaseOutAction;

public class ServerSelectScene extends BaseScene
{
	/**
	 * Horizontal position of the last touch-down; onTouchMove measures drag distance from it.
	 */
	private float touchStartX = -1;
	/**
	 * Set once a drag has scrolled, so one drag moves at most one server until the next touch-down
	 * clears it.
	 */
	private boolean swiped = false;
	
	/**
	 * Index into AppHelper.serverList of the card on screen; both scroll methods wrap it at the
	 * ends.
	 */
	private int serverIndex = 0;
	/**
	 * Created only after a successful connect in LoginTask; its waiting flag decides whether
	 * processNextMessage may take a message.
	 */
	private MessageLoop messageThread = null;
	/**
	 * Blocks repeat taps in selectCurrentServer while a connect or login is running; the failure,
	 * server-off and redirect paths clear it.
	 */
	private boolean busy = false;
	/**
	 * Code that showLoginError maps to a message string when errorText is empty.
	 */
	private int loginErrorCode = 0;
	/**
	 * Server-supplied error text; when set it wins over the code lookup, and showErrorDialog
	 * empties it after display.
	 */
	private String errorText = "";
	
	
	/**
	 * Tears down a login attempt: releases the queue, clears the chosen server, stops the listener
	 * thread, closes the connection on a background task and hides the loading indicator.
	 */
	private void resetSession()
	{
		// Clears the loop's waiting flag and wakes any thread blocked on the queue monitor before
		// the connection is dropped.
		notifyQueue();
		
		
		AppHelper.selectedServerName = "";
		AppHelper.selectedServerHost = "";
		AppHelper.selectedServerPort = 0;
		AppHelper.selectedServerId = 0;
		
		if (AppHelper.messageListener != null) AppHelper.messageListener.shutdown();
		// The connection is handed to ResetTask at this moment, so its close runs off the calling
		// thread on this exact object.
		new ResetTask(AppHelper.resultListener).execute();
		
		
		updateLoadingIndicator(false);
	}
	
	/**
	 * 處理背景訊息佇列中的一個項目。
	 */
	private void processNextMessage()
	{
		final String msg;
		final IntRecord result = new IntRecord();
		final LongRecord longRecord;
		
		
		// With a message loop present, messages are taken only while it has flagged itself
		// waiting; with no loop yet, processing goes ahead.
		if (messageThread != null) if (!messageThread.waiting) return;
		
		// The queue list is shared with MessageLoop, so every read and removal happens under the
		// list's own monitor.
		synchronized (AppHelper.initLanguage)
		{
			if (AppHelper.initLanguage.isEmpty()) return;
			else msg = AppHelper.initLanguage.remove(0);
			
			// A null entry is dropped; if more remain, another pass is posted 100 ms later instead
			// of handling them now.
			if (msg == null)
			{
				if (!AppHelper.initLanguage.isEmpty()) getHandler().postDelayed(queueRunner, 100);
				return;//再繼續執行後續的訊息
			}
		}//synchronized (AppHelper.initLanguage)
		
		
		// Server-off: if a login was still pending, error 11100 is shown after 300 ms; the session
		// is reset either way and processing stops here.
		if (msg.equals("0"))//server is off
		{
			if (messageThread.waiting)
			{
				loginErrorCode = 11100;
				getHandler().postDelayed(new Runnable()
				{ 
					@Override
					public void run() { showLoginError(); }
				}, 300);
			}
			resetSession();
			busy = false;
			
			return;
		}//if (msg.equals("0"))
		
		// Only the numeric message type is read here; each case below parses the full text again
		// with its own record type.
		result.parseValue(msg);
		
		
		switch (result.value)
		{
		// Copies the SlotRecord fields into AppHelper. flags is clamped to 0..20, so 25 becomes 20
		// and -3 becomes 0. The method returns without rescheduling because the scene is replaced.
		case 1502://login accepted, enter the lobby
			notifyQueue();//繼續處理其他從伺服器送來的訊息
			
			
			
			
			final SlotRecord sr = new SlotRecord();
			
			sr.parse(msg);
			
			AppHelper.balance = AppUtil.encryptLong(sr.createdAt);
			AppHelper.mySeatId = (int) sr.updatedAt;
			AppHelper.level = sr.level;
			AppHelper.tempNumberB = sr.score;
			AppHelper.goldAmount = sr.goldAmount;
			AppHelper.migrateOldPreferences = sr.flags;
			if(AppHelper.migrateOldPreferences <0)AppHelper.migrateOldPreferences = 0;
			else if(AppHelper.migrateOldPreferences >20)AppHelper.migrateOldPreferences = 20;
            // tempNumberB first holds the raw score and is then overwritten by the toAvatarId
            // result for that score.
            AppHelper.tempNumberB = AppHelper.toAvatarId(AppHelper.tempNumberB);

            switchScene(new LobbyScene());
			
			
			
			
			return;
		// The reset runs first. Then rank becomes the error code and name becomes errorText; a
		// non-empty name makes showLoginError display it as-is.
		case 1503://login error
			resetSession();
			busy = false;
			
			final RecordPacket rp = new RecordPacket();
			
			rp.parseLine(msg);
			loginErrorCode = rp.rank;
			errorText = rp.name;
			
			getHandler().postDelayed(new Runnable()
			{
				@Override
				public void run() { showLoginError(); }
			}, 300);
			break;
		case 1703://send the value back
			AppHelper.sendPacket(result.formatValue());
			break;
			
		// The stamp is formatted into a fixed template, passed through hashHex and returned as a
		// type-1702 reply.
		case 1701://answer the stamp with a hashed label
			longRecord = new LongRecord();
			
			longRecord.parse(msg);		
			
			FormattedInfo fi = new FormattedInfo();
			
			fi.value = 1702;
			fi.label = ServerApi.hashHex(String.format(Locale.US, "ExampleSalt_%d$", longRecord.stamp));
			AppHelper.sendPacket(fi.formatLabel());
			break;
			
		// loginType 0 sends type 1501 and any other value sends 1528; the long stamp is narrowed
		// to int with a cast.
		case 1704://send the login request
			longRecord = new LongRecord();
			
			longRecord.parse(msg);
			
			final LoginRequest loginPkg = new LoginRequest();
			
			if (AppHelper.loginType == 0) loginPkg.setType(1501);
			else loginPkg.setType(1528);
			loginPkg.setAccountName(AppHelper.account);
			loginPkg.setAccountPassword(AppHelper.password);
			loginPkg.setLabel(AppUtil.label);
			loginPkg.setText(AppUtil.text);
			loginPkg.setVersionName(AppUtil.versionName);
			loginPkg.setChannel("Google");
			loginPkg.setRemoteText(AppUtil.remoteText);
			loginPkg.setServerCode(AppHelper.selectedServerId);
			loginPkg.setStamp((int)longRecord.stamp);
			
			AppHelper.sendPacket(loginPkg.toPacket());
			break;
		// After the reset, the first server whose id equals the received stamp is named in a
		// toast; with no match, no toast appears.
		case 1527://redirected to another server
			resetSession();
			busy = false;
			
			final LongRecord serverRecord = new LongRecord();
			
			serverRecord.parse(msg);
			
			final int listSize = AppHelper.serverList.size();
			
			for (int i=0; i<listSize; i++)
			{
				final ServerInfo server = AppHelper.serverList.get(i);
				
				if (server.getServerId() == serverRecord.stamp)
				{
					showToastOnUi(String.format(
						Locale.US,
						AppUtil.resources.getString(R.string.txt_nextserver),
						server.getName()	
					));
					break;
				}
			}
			break;
		default:
			AppUtil.logDebug(String.format(Locale.US, "Receive Unknow Message %d", result.value));
			break;
		}//switch (result.getValue())
		
		
		// Each pass handles one message and then reschedules while the queue is non-empty, so
		// messages drain one per 100 ms tick.
		synchronized (AppHelper.initLanguage)
		{
			if (!AppHelper.initLanguage.isEmpty()) getHandler().postDelayed(queueRunner, 100);
		}
	}
	
	/**
	 * Handed to MessageLoop and reposted by processNextMessage; it takes the game lock so queue
	 * handling never overlaps scene changes done under that lock.
	 */
	private final Runnable queueRunner = new Runnable()
	{
		@Override
		public void run()
		{
			synchronized (getGameLock()) { processNextMessage(); }
		}
	};
	
	
	/**
	 * Lets a blocked message loop resume: it clears the waiting flag and notifies one waiter on
	 * the queue monitor.
	 */
	private void notifyQueue()
	{
		if (messageThread != null) messageThread.waiting = false;
		
		
		synchronized (AppHelper.initLanguage) { AppHelper.initLanguage.notify(); }
	}
	
	
	/**
	 * Steps back with wraparound; with 3 servers, index 0 becomes 2. The old card slides out to
	 * x=-200 and fades out within 300 ms, then removes itself. The new card starts transparent at
	 * x=960 and eases to the centre (480) over 600 ms.
	 */
	private void scrollToPrevServer()
	{
		if (AppHelper.serverList.isEmpty()) return;
		serverIndex--;
		
		
		if (serverIndex < 0) serverIndex = AppHelper.serverList.size() - 1;
		
		
		// The old hit button is removed so that only one button keyed 889 sits over the centre.
		final SceneNode buttonNode = (ImageButton)findChildByKey(889);
		
		
		if (buttonNode != null) buttonNode.removeFromParent();
		
		
		final TexturedSprite oldServer = (TexturedSprite)findChildByKey(888);
		
		
		if (oldServer != null)
		{
			// Clearing the key and user data hides the departing card from findChildByKey and
			// selectCurrentServer while it animates.
			oldServer.setUserData(null);
			oldServer.setKey(0);
			oldServer.setZOrder(0);
			
			
			final List<Action> actions = new ArrayList<Action>();
			
			
			actions.add(new EaseInAction(new MoveToAction(-200, 320, 600)));
			actions.add(new AlphaAction(0, 300, true));
			
			
			final List<Action> sas = new ArrayList<Action>();
			
			
			sas.add(new ParallelAction(actions));
			sas.add(new CallbackAction(new Callback()
			{
				@Override
				public void invoke(SceneNode node) { node.removeFromParent(); }
			}));
			oldServer.addComponent(new SequenceAction(sas));
		}//if (oldServer != null)
		
		
		final ServerInfo server = AppHelper.serverList.get(serverIndex);
		final ServerButton serverNode = new ServerButton(server);
		
		
		serverNode.setAnchor(0.5f, 0.5f);
		serverNode.setUserData(server);
		serverNode.setKey(888);
		serverNode.setPosition(960, 320);
		serverNode.applyAlpha(0, true);
		addChild(serverNode, 1);//直接拿來給ServerButton，按下去會鎖定
		
		
		// An empty-bitmap 200x200 button over the centre acts as the tap target for the card.
		final ImageButton button = new ImageButton(AppUtil.loadRawBitmap(R.drawable.empty));
		
		
		button.setSize(200, 200);
		button.setKey(889);
		button.setAnchor(0.5f, 0.5f);
		button.setClickListener(new Listener()
		{
			@Override
			public void onClick(TouchButton button) { onServerTapped(button); }
		});
		button.setPosition(480, 320);
		addChild(button);//伺服器按鈕
		
		
		final List<Action> actions = new ArrayList<Action>();
		
		
		actions.add(new EaseOutAction(new MoveToAction(480, 320, 600)));
		actions.add(new AlphaAction(255, 600, true));
		serverNode.addComponent(new ParallelAction(actions));
	}//private void scrollToPrevServer()
	
	/**
	 * Mirror of scrollToPrevServer: with 3 servers, index 2 wraps to 0. The old card leaves toward
	 * x=1160 and the new one enters from x=0.
	 */
	private void scrollToNextServer()
	{
		if (AppHelper.serverList.isEmpty()) return;
		serverIndex++;
		
		
		if (serverIndex >= AppHelper.serverList.size()) serverIndex = 0;
		
		
		final SceneNode buttonNode = (ImageButton)findChildByKey(889);
		
		
		if (buttonNode != null) buttonNode.removeFromParent();
		
		
		final TexturedSprite oldServer = (TexturedSprite)findChildByKey(888);
		
		
		if (oldServer != null)
		{
			oldServer.setUserData(null);
			oldServer.setKey(0);
			oldServer.setZOrder(0);
			
			
			final List<Action> actions = new ArrayList<Action>();
			
			
			actions.add(new EaseInAction(new MoveToAction(1160, 320, 600)));
			actions.add(new AlphaAction(0, 300, true));
			
			
			final List<Action> sas = new ArrayList<Action>();
			
			
			sas.add(new ParallelAction(actions));
			sas.add(new CallbackAction(new Callback()
			{
				@Override
				public void invoke(SceneNode node) { node.removeFromParent(); }
			}));
			oldServer.addComponent(new SequenceAction(sas));
		}//if (oldServer != null)
		
		
		final ServerInfo server = AppHelper.serverList.get(serverIndex);
		final ServerButton serverNode = new ServerButton(server);
		
		
		serverNode.setAnchor(0.5f, 0.5f);
		serverNode.setUserData(server);
		serverNode.setKey(888);
		serverNode.setPosition(0, 320);
		serverNode.applyAlpha(0, true);
		addChild(serverNode, 1);//直接拿來給ServerButton，按下去會鎖定
		
		
		final ImageButton button = new ImageButton(AppUtil.loadRawBitmap(R.drawable.empty));
		
		
		button.setSize(200, 200);
		button.setKey(889);
		button.setAnchor(0.5f, 0.5f);
		button.setClickListener(new Listener()
		{
			@Override
			public void onClick(TouchButton button) { onServerTapped(button); }
		});
		button.setPosition(480, 320);
		addChild(button);//伺服器按鈕
		
		
		final List<Action> actions = new ArrayList<Action>();
		
		
		actions.add(new EaseOutAction(new MoveToAction(480, 320, 600)));
		actions.add(new AlphaAction(255, 600, true));
		serverNode.addComponent(new ParallelAction(actions));
	}//private void scrollToNextServer()
	
	
	/**
	 * Opens the socket in the background using the host and port that connectToServer stored.
	 * Because the scene is held weakly, the task does nothing after completion if the scene is
	 * gone.
	 */
	private static class LoginTask extends AsyncTask<Void, Integer, Boolean>
	{
		private final WeakReference<ServerSelectScene> activityRef;
		
		
		public LoginTask(ServerSelectScene activity)
		{ activityRef = new WeakReference<ServerSelectScene>(activity); }
		
		public static void notifyError(ServerSelectScene activity)
		{ activity.showLoginError(); }
		
		@Override
		protected Boolean doInBackground(Void... params)
		{ return AppHelper.resultListener.connect(AppHelper.selectedServerHost, AppHelper.selectedServerPort); }
		
		@Override
		protected void onPostExecute(Boolean result)
		{
			final ServerSelectScene activity = activityRef.get();
			
			
			if (activity == null) return;
			
			
			// On success the non-daemon listener thread starts first. Then the daemon MessageLoop
			// starts with the scene's handler, queueRunner and the shared queue.
			if (result)
			{
				AppHelper.messageListener = new ConnectionThread();
				AppHelper.messageListener.setPriority(Thread.NORM_PRIORITY + 1);
				AppHelper.messageListener.setDaemon(false);
				AppHelper.messageListener.start();
				
				
				activity.messageThread = new MessageLoop(
					activity.getHandler(),
					activity.queueRunner,
					AppHelper.initLanguage
				);
				activity.messageThread.setPriority(Thread.NORM_PRIORITY + 1);
				activity.messageThread.setDaemon(true);
				activity.messageThread.start();
			}
			else
			{
				// On failure, busy is cleared, error 11001 is scheduled 300 ms out and the session
				// is reset.
				activity.busy = false;
				
				activity.loginErrorCode = 11001;
				activity.getHandler().postDelayed(new Runnable()
				{
					@Override
					public void run() { notifyError(activity); }
				}, 300);
				
				activity.resetSession();
			}
		}//protected void onPostExecute(Boolean result)
	}//private static class LoginTask extends AsyncTask<Void, Integer, Boolean>
	
	
	/**
	 * Closes the connection captured when the task was built, so a later Connection stored by
	 * connectToServer is not the one closed.
	 */
	private static class ResetTask extends AsyncTask<Void, Integer, Void>
	{
		private final Connection resultListener;
		
		
		public ResetTask(final Connection listener) { resultListener = listener; }
		
		@Override
		protected Void doInBackground(Void... params)
		{
			if (resultListener != null) resultListener.close(true);
			
			
			return null;
		}
	}
	
	
	private void onServerTapped(TouchButton button) { selectCurrentServer(); }
	
	/**
	 * Sets busy and finds the centre card by key 888. The card scales to 1.5 over 200 ms, then to
	 * 1.6 over 300 ms, and only then connects. busy is released at once when there is no card or
	 * no server attached.
	 */
	private void selectCurrentServer()
	{
		if (busy) return;
		else busy = true;
		
		
		final TexturedSprite node = (TexturedSprite)findChildByKey(888);
		
		
		if (node != null)
		{
			final ServerInfo server = (ServerInfo)node.getUserData();
			
			
			if (server != null)
			{
				final List<Action> actions = new ArrayList<Action>();
				
				
				actions.add(new ScaleAction(1.5f, 200));
				actions.add(new ScaleAction(1.6f, 300));
				actions.add(new CallbackAction(new Callback()
				{
					@Override
					public void invoke(SceneNode node)
					{ connectToServer(server, ServerSelectScene.this, node); }
				}));
				node.addComponent(new SequenceAction(actions));
			}
			else busy = false;
		}
		else busy = false;
	}
	
	private void showErrorDialog()
	{
		AppHelper.showMessage(getActivity(), "", errorText);
		errorText = "";
	}
	
	/**
	 * Server text takes precedence. Otherwise the code picks a string, and any code not listed
	 * gets the generic undefined message. The dialog itself is posted to the handler.
	 */
	private void showLoginError()
	{
		if (errorText.length() == 0)
		{ switch (loginErrorCode)
		{
		case 11001: errorText = AppUtil.resources.getString(R.string.error_login_connectfailed); break;
		case 11002: errorText = AppUtil.resources.getString(R.string.error_login_fatalfailed); break;
		case 11003: errorText = AppUtil.resources.getString(R.string.error_login_accounterror); break;
		case 11004: errorText = AppUtil.resources.getString(R.string.error_login_passworderror); break;
		case 11005: errorText = AppUtil.resources.getString(R.string.error_login_accountban); break;
		case 11006: errorText = AppUtil.resources.getString(R.string.error_login_virtualip); break;
		case 11007: errorText = AppUtil.resources.getString(R.string.error_login_macban); break;
		case 11008: errorText = AppUtil.resources.getString(R.string.error_login_avectorkey); break;
		case 11009: errorText = AppUtil.resources.getString(R.string.error_login_ipban); break;
		case 11010: errorText = AppUtil.resources.getString(R.string.error_login_multilogin); break;
		case 11011: errorText = AppUtil.resources.getString(R.string.error_login_userfull); break;
		case 11012: errorText = AppUtil.resources.getString(R.string.error_login_serverclose); break;
		case 11013: errorText = AppUtil.resources.getString(R.string.error_login_noenoughtpoint); break;
		case 11014: errorText = AppUtil.resources.getString(R.string.error_login_waitlogin); break;
		case 11015: errorText = AppUtil.resources.getString(R.string.error_login_databaseerror); break;
		case 11016: errorText = AppUtil.resources.getString(R.string.error_login_connectcancel); break;
		case 11017: errorText = AppUtil.resources.getString(R.string.error_login_timeout); break;
		case 11018: errorText = AppUtil.resources.getString(R.string.error_login_versionnotsupport); break;
		case 11019: errorText = AppUtil.resources.getString(R.string.error_login_aukban); break;
        case 11021: errorText = AppUtil.resources.getString(R.string.error_login_pointmorethan); break;
		case 11100: errorText = AppUtil.resources.getString(R.string.error_login_loseconnection); break;
		default   : errorText = AppUtil.resources.getString(R.string.error_login_undefine); break;
		}}//if (errorText.length() == 0)
		
		
		getHandler().post(new Runnable()
		{
			@Override
			public void run() { showErrorDialog(); }
		});
	}
    
    /**
     * Parses resultCode as an int, and a null result counts as 0. -1 reports an expired login and
     * sends event (-1,0,0). 0 and unknown codes show an error and go back. 100 places the first
     * server card.
     */
    private void handleLoginResult(final ServerListHandler result)
    {
    	final int code;    	
    	
    	updateLoadingIndicator(false);
    	
    	if (result != null) code = Integer.parseInt(result.resultCode);
        else code = 0;
    	
    	if (code == -1)//login expired
    	{
    		showToastOnUi(AppUtil.resources.getString(R.string.txt_loginexpire));
    		sendMjEvent(-1, 0, 0);
    	}
    	else if (code == 0)
		{
            showToastOnUi(String.format(Locale.US, AppUtil.resources.getString(R.string.error_update), 0));
            onBackPressed();
		}
    	else if (code == 100)//server list received
		{
			if (!AppHelper.serverList.isEmpty())
			{
                serverIndex = 0;
        		
        		final ServerInfo server = AppHelper.serverList.get(serverIndex);
        		
        		
                synchronized (getGameLock())
                {
                	// The first card appears without animation at the centre and is built under
                	// the game lock, as the scroll paths are.
                	final ServerButton fullNode = new ServerButton(server);
                	
            		
                	fullNode.setPosition(480, 320);
                	fullNode.setKey(888);
                	fullNode.setUserData(server);
                	addChild(fullNode);
                	
                	
                	final ServerSelectScene screen = this;
                	final ImageButton button = new ImageButton(AppUtil.loadRawBitmap(R.drawable.empty));
                	
              		
                	button.setSize(200, 200);
                	button.setKey(889);
                	button.setAnchor(0.5f, 0.5f);
                	button.setClickListener(new Listener()
            		{
            			@Override
            			public void onClick(TouchButton button)
            			{ screen.onServerTapped(button); }
            		});
                	button.setPosition(480, 320);
                	addChild(button);//伺服器按鈕
                }//synchronized (getGameLock())
			}
			else
			{
                showToastOnUi(AppUtil.resources.getString(R.string.txt_noserver));
                onBackPressed();
			}
		}//else if (code == 100)
		else
		{
            final String text;
			
			
			// An empty message falls back to error_update. The text is formatted with 0, so
			// "Update %d" becomes "Update 0". An invalid format pattern makes the raw text show
			// instead.
			if (result.message.isEmpty()) text = AppUtil.resources.getString(R.string.error_update);
            else text = result.message;
			
            
            String toast;
            try { toast = String.format(Locale.US, text, 0); }
            catch (IllegalFormatException e) { toast = text; }
            showToastOnUi(toast);
            onBackPressed();
		}
    }//private void handleLoginResult(final ServerListHandler result)
    
    
	/**
	 * Any exception from fetchUserInfo is printed and turned into null, which handleLoginResult
	 * treats as code 0.
	 */
	private static class ServerListTask extends AsyncTask<Void, Integer, ServerListHandler>
	{
		private final WeakReference<ServerSelectScene> activityRef;
		
		
		public ServerListTask(ServerSelectScene activity)
		{ activityRef = new WeakReference<ServerSelectScene>(activity); }
		
		@Override
		protected ServerListHandler doInBackground(Void... params)
		{
			try { return ServerApi.fetchUserInfo(); }
			catch (Exception e)
			{
				e.printStackTrace();
				
				
				return null;
			}
		}
		
		@Override
		protected void onPostExecute(ServerListHandler result)
		{
			final ServerSelectScene activity = activityRef.get();
			
			
			if (activity == null) return;
			
			
			activity.handleLoginResult(result);
		}
	}
	
	
	/**
	 * Stores the chosen server in the AppHelper fields that LoginTask.doInBackground reads, and
	 * makes a fresh Connection for each attempt.
	 */
	private void connectToServer(ServerInfo server, ServerSelectScene screen, SceneNode node)
	{
		
		AppHelper.selectedServerName = server.getName();
				AppHelper.selectedServerHost = server.getHost();
				AppHelper.selectedServerPort = server.getPort();
				AppHelper.selectedServerId = server.getServerId();
				
				
				updateLoadingIndicator(true);

				AppHelper.resultListener = new Connection();

				final LoginTask task = new LoginTask(screen);

				task.execute();
	}
	
	
	/**
	 * Builds a server card from the atlas: a background scaled 1.6, an icon named from the
	 * server's icon index (3 gives "g03.png"), a name frame, an optional load line and an optional
	 * info badge.
	 */
	private static class ServerButton extends TexturedSprite
	{
		
		public ServerButton(ServerInfo server)
		{
			
			setPosition(0, 0);
			setAnchor(0.4f, 0.5f);
			
			
			final TextureAtlas.TextureRegion region = AppHelper.textureAtlas.findRegion("serverbg.png");
			
			
			setBitmap(region.bitmap, region.bounds);
			setScale(1.6f);
			
			
			final SceneNode logo = AppHelper.textureAtlas.createSprite(String.format(Locale.US, "g%02d.png", server.getIconIndex()));
			final SceneNode logoframe = AppHelper.textureAtlas.createSprite("serverframe.png");
			
			
			logo.setAnchor(0.5f, 0.5f);
			logo.setPosition(getWidth() / 2, getHeight() / 2);
			addChild(logo);
			logoframe.setAnchor(0.5f, 0);
			logoframe.setPosition(getWidth() / 2, -20);
			addChild(logoframe);
			
			
			final TextSprite serverName = new TextSprite(server.getName());
			
			
			serverName.setAnchor(0.5f, 0);
			serverName.setSize2(logoframe.getWidth(), 50);
			serverName.setPosition(logoframe.getWidth() / 2, 15);
			serverName.setTextColor(Color.WHITE);
			serverName.setTextSizeByHeight(0.8f);
			serverName.setTextSize(20);
			logoframe.addChild(serverName, 1);
			
			
			// Load shows only when capacity is positive. For 1 of 200, usage is 0.5 and is raised
			// to 1. For 120 of 200, usage is 60, so the text is usage2 (over 50) and the colour is
			// yellow (at least 60).
			final int capacity = server.getCapacity();
			if (capacity > 0)
			{
				final String usageText;
				float usage = 0;
				
				
				final int now=server.getCurrentCount();
				// A full server is marked full on its ServerInfo and gets a "full" stamp; usage is
				// set to 0, so its text colour ends up white.
				if (now >= capacity)
				{
					usageText = AppUtil.resources.getString(R.string.server_fullinfo);
					
					usage = 0;
					server.setFull(true);
					
					
					final SceneNode full = AppHelper.fullscreenAd.createSprite("full.png");
					
					
					full.setAnchor(0.5f, 0);
					full.setPosition(logo.getWidth() / 2, 15);
					full.setScale(0.5f);
					logo.addChild(full);
				}//if (now >= capacity)
				else
				{
					usage = (float)now * 100.0f / (float)capacity;
					
					
					if (usage > 0 && usage < 1) usage = 1;
					
					
					if (usage > 75) usageText = AppUtil.resources.getString(R.string.server_usage3);
					else if (usage > 50) usageText = AppUtil.resources.getString(R.string.server_usage2);
					else if (usage > 25) usageText = AppUtil.resources.getString(R.string.server_usage1);
					else usageText = AppUtil.resources.getString(R.string.server_usage0);
				}//else
				
				
				final TextSprite usageTextNode = new TextSprite(usageText);
				
				
				usageTextNode.setSize2(logoframe.getWidth(), 40);
				usageTextNode.setAnchor(0.5f, 1);
				usageTextNode.setPosition(logoframe.getWidth() / 2, logoframe.getHeight() - 20);
				usageTextNode.setTextSize(16);
				
                
				if (usage >= 80) usageTextNode.setTextColor(Color.RED);
				else if (usage >= 60) usageTextNode.setTextColor(Color.YELLOW);
				else if (usage >= 40) usageTextNode.setTextColor(Color.CYAN);
				else if (usage >= 20) usageTextNode.setTextColor(Color.GREEN);
				else usageTextNode.setTextColor(Color.WHITE);
				logoframe.addChild(usageTextNode, 2);
			}//if (capacity > 0)
			
			
			// The badge appears only for non-empty info, with the text centred at the rectangle's
			// x and y inside the badge sprite.
			if (server.getInfo().length() > 0)
			{
				final SceneNode infoNode = AppHelper.textureAtlas.createSprite("serverinfo.png");
				
				
				infoNode.setAnchor(1, 0);
				infoNode.setPosition(50, 50);
				addChild(infoNode);
				
				
				final Rect2 inforect = new Rect2(20, 26, 114, 46);
				final TextSprite infoNode2 = new TextSprite(server.getInfo(), inforect.getWidth());
				
				
				infoNode2.setAnchor(0.5f, 0.5f);
				infoNode2.setTextColor(Color.WHITE);
				infoNode2.setPosition(inforect.getX(), inforect.getY());
				infoNode2.setTextSize(14);
				infoNode2.setAutoFit(false);
				infoNode.addChild(infoNode2, 1);
			}//if (!server.getInfo().isEmpty())
			
			
			
		}//public ServerButton(ServerInfo server)
		
	}//private static class ServerButton extends TexturedSprite
	
	
	
	/**
	 * Removes any marquee left on the layout before adding a newly created one.
	 */
	private void attachPanel()
	{
		
		if (AppHelper.marqueeFlipper != null) getContentLayout().removeView(AppHelper.marqueeFlipper);
		
		
		AppHelper.marqueeFlipper = AppHelper.createMarqueeView(getActivity());
		getContentLayout().addView(AppHelper.marqueeFlipper);
	}
	
	/**
	 * The music entry shows "off" with id 10001 while music is on and "on" with id 10002 while it
	 * is off; onMenuAction toggles for both ids.
	 */
	@Override
	public void showMenu(ArrayList<MenuItem> menuItems)
	{
		final MenuItem menuItem = new MenuItem();
		
		
		if (AppHelper.musicOn)
		{
			menuItem.setIcon(AppUtil.loadAssetBitmap("menu_musicoff.png"));
			menuItem.setPressedIcon(AppUtil.loadAssetBitmap("menu_musicoff2.png"));
			menuItem.setTitle(AppUtil.resources.getString(R.string.menu_txt_musicoff));
			menuItem.setId(10001);
		}
		else
		{
			menuItem.setIcon(AppUtil.loadAssetBitmap("menu_musicon.png"));
			menuItem.setPressedIcon(AppUtil.loadAssetBitmap("menu_musicon2.png"));
			menuItem.setTitle(AppUtil.resources.getString(R.string.menu_txt_musicon));
			menuItem.setId(10002);
		}
		menuItems.add(menuItem);
		
		
		final MenuItem menuItem2 = new MenuItem();
		
		
		menuItem2.setIcon(AppUtil.loadAssetBitmap("menu_service.png"));
		menuItem2.setPressedIcon(AppUtil.loadAssetBitmap("menu_service2.png"));
		menuItem2.setTitle(AppUtil.resources.getString(R.string.menu_txt_service));
		menuItem2.setId(10003);
		menuItems.add(menuItem2);
		
		
		final MenuItem menuItem3 = new MenuItem();
		
		
		menuItem3.setIcon(AppUtil.loadAssetBitmap("menu_rate.png"));
		menuItem3.setPressedIcon(AppUtil.loadAssetBitmap("menu_rate2.png"));
		menuItem3.setTitle(AppUtil.resources.getString(R.string.menu_txt_rate));
		menuItem3.setId(10004);
		menuItems.add(menuItem3);
		
		
		final MenuItem menuItem7 = new MenuItem();
		
		
		menuItem7.setIcon(AppUtil.loadAssetBitmap("menu_exit.png"));
		menuItem7.setPressedIcon(AppUtil.loadAssetBitmap("menu_exit2.png"));
		menuItem7.setTitle(AppUtil.resources.getString(R.string.menu_txt_exit));
		menuItem7.setId(10007);
		menuItems.add(menuItem7);
		
		
		super.showMenu(menuItems);
	}
	
	/**
	 * The reference is cleared even when no view was attached.
	 */
	private void detachPanel()
	{
		
		if (AppHelper.marqueeFlipper != null) getContentLayout().removeView(AppHelper.marqueeFlipper);
		
		
		AppHelper.marqueeFlipper = null;
	}
	
	/**
	 * The dialog is tagged 10007; its answer returns through handleMessage as a 7001 message with
	 * arg1 10007.
	 */
	private void confirmExit()
	{
		
		AppHelper.showMessageDialog(
			getActivity(),
			"",
			AppUtil.resources.getString(R.string.txt_terminal),
			true,
			false,
			10007
		);
	}
	
	private void onExitAnimationDone(SceneNode node)
	{
		
		AppHelper.exitApp(getActivity());
	}
	
	@Override
	public boolean onBackPressed()
	{
		switchScene(new LoginScreen());
		return true;
	}
	
	/**
	 * Lays out a 960x640 scene. Both arrows use the same left-arrow images, and the right one is
	 * mirrored with an x scale of -1. Button layers use z-order 3.
	 */
	@Override
	public void initContent()
	{
		
		final TexturedSprite bg = new TexturedSprite(AppUtil.loadAssetBitmap("bg.jpg"));
		final SceneNode topbar = AppHelper.textureAtlas.createSprite("topbar.png");
		final SceneNode logo = AppHelper.textureAtlas.createSprite("logo.png");
		
		
		bg.setPosition(0, 0);
		bg.setSize(960, 640);
		bg.setFillScreen(true);
		addChild(bg);
		topbar.setAnchor(0, 1);
		topbar.setPosition(0, 640);
		addChild(topbar);
		logo.setAnchor(0, 0);
		logo.setPosition(5, -15);
		topbar.addChild(logo);
		addChild(new PlayerInfoBar(getGameLock()));
		addChild(AppHelper.createParticleEffect(), 1);
		
		
		final Button2 buttonL = new Button2("arrowl.png", "arrowl2.png", AppHelper.textureAtlas);
		
		
		buttonL.setAnchor(0, 0.5f);
		buttonL.setPosition(20, 290);
		// Clicks are posted to the handler, and the scroll then runs under the game lock.
		buttonL.setListener(new Button2.ButtonListener()
		{
			@Override
			public void onClick(Button2 button)
			{
				AppHelper.playSound();
				getHandler().post(new Runnable()
				{
					@Override
					public void run()
					{ synchronized (getGameLock()) { scrollToPrevServer(); } }
				});
			}
		});
		addChild(buttonL, 3);
		
		
		final Button2 buttonR = new Button2("arrowl.png", "arrowl2.png", AppHelper.textureAtlas);
		
		
		buttonR.setAnchor(1, 0.5f);
		buttonR.setScale(-1, 1);
		buttonR.setPosition(940, 290);
		buttonR.setListener(new Button2.ButtonListener()
		{
			@Override
			public void onClick(Button2 button)
			{
				AppHelper.playSound();
				getHandler().post(new Runnable()
				{
					@Override
					public void run()
					{ synchronized (getGameLock()) { scrollToNextServer(); } }
				});
			}
		});
		addChild(buttonR, 3);
		
		
		final Button2 menuButton = new Button2("common_menubtn.png", "common_menubtn2.png", AppHelper.textureAtlas);
		
		
		menuButton.setAnchor(0, 0);
		menuButton.setPosition(0, 0);
		menuButton.setListener(new Button2.ButtonListener()
		{
			@Override
			public void onClick(Button2 button)
			{
				AppHelper.playSound();
				getHandler().post(new Runnable()
				{
					@Override
					public void run() { showDefaultMenu(); }
				});
			}
		});
		addChild(menuButton, 3);
		
		
		final Button2 backButton = new Button2("common_backbtn.png", "common_backbtn2.png", AppHelper.textureAtlas);
		
		
		backButton.setAnchor(1, 0);
		backButton.setPosition(960, 0);
		backButton.setListener(new Button2.ButtonListener()
		{
			@Override
			public void onClick(Button2 button)
			{
				AppHelper.playSound();
				getHandler().post(new Runnable()
				{
					@Override
					public void run() { onBackPressed(); }
				});
			}
		});
		addChild(backButton, 3);
	}
	
	/**
	 * Shows the banner only when bit 0x20 of adShowLocation is set. The loading indicator stays on
	 * until handleLoginResult switches it off.
	 */
	@Override
	public void onEnter()
	{
		
		if ((AppHelper.adShowLocation & 0x20L) > 0)
			AppHelper.showBannerAd(getActivity(), getContentLayout());
		
		
		
		getHandler().post(new Runnable()
		{
			@Override
			public void run() { attachPanel(); }
		});
		
		
		updateLoadingIndicator(true);
		
		
		final ServerListTask task = new ServerListTask(this);
		
		
		task.execute();
		
		
		super.onEnter();
	}
	
	@Override
	public void onExit()
	{
		// The marquee is removed on the handler after the banner is cleared, matching how onEnter
		// attached it.
		AppHelper.clearBanner(getContentLayout());
		
		getHandler().post(new Runnable()
		{
			@Override
			public void run() { detachPanel(); }
		});
		
		super.onExit();
	}
	
	@Override
	public void onMenuAction(int id)
	{
		switch (id)
		{
		case 10001:
		case 10002: AppHelper.setMusicEnabled(getActivity(), !AppHelper.musicOn); break;
		case 10003: AppHelper.showServiceDialog(getActivity(), false, 0); break;
		case 10004: AppHelper.rateApp(getActivity()); break;
		// The exit request only opens the confirmation; the scene fades out after the dialog
		// reply.
		case 10007:
			getHandler().post(new Runnable()
			{
				@Override
				public void run() { confirmExit(); }
			});
			break;
		default: break;
		}//switch (id)
	}//public void onMenuAction(int id)
	
	@Override
	public void handleMessage(Message msg)
	{
		
		if (msg.what == 7001)//popup dialog result
		{
			// Only a confirmation of the exit dialog (arg2 1) starts the 500 ms fade, and the app
			// exits when it ends.
			if ((msg.arg1 == 10007) && (msg.arg2 == 1))
			{
				final List<Action> actions = new ArrayList<Action>();
				
				
				actions.add(new AlphaAction(0, 500, true));
				actions.add(new CallbackAction(new Callback()
				{
					@Override
					public void invoke(SceneNode node) { onExitAnimationDone(node); }
				}));
				addComponent(new SequenceAction(actions));
			}
		}//if (msg.what == 7001)
		
		
		super.handleMessage(msg);
	}
	
	@Override
	public void onTouchDown(float x, float y)
	{
		
		
		// A new touch re-arms swiping and becomes the reference point for drag distance.
		touchStartX = x;
		swiped = false;
	}
	
	@Override
	public void onTouchMove(float x, float y)
	{
		
		// A drag over 100 px left calls scrollToPrevServer, and over 100 px right calls
		// scrollToNextServer. Under 50 px on the card selects it. Between 50 and 100 px nothing
		// happens, and busy stops repeat selects during later moves.
		final float dist = x - touchStartX;
		
		
		if (swiped) return;
		if (dist < -100) { swiped = true; scrollToPrevServer(); }
		else if (dist > 100) { swiped = true; scrollToNextServer(); }
		else if (Math.abs(dist) < 50)
		{
			final SceneNode button = findChildByKey(888);
			
			
			if (button != null) if (button.containsPoint(x, y)) selectCurrentServer();
		}
	}
	
}//public class ServerSelectScene extends BaseScene
