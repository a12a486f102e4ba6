/*
 * Runs the online game screen: it forwards server messages from a shared queue into the game,
 * reports battery level and pause state to the server, and shows the network options and chat
 * dialogs. A MessageLoop thread started in onEnter shares the list AppHelper.initLanguage with
 * this screen as a queue. Each run of drainQueueTask removes one entry under the list's lock and
 * schedules itself again after 100 ms while entries remain. A payload of "0" signals a lost
 * connection and leads to resetSession, which tells the loop to stop, closes the connection in the
 * background and returns to login or splash. handleMessage maps numbered events to these actions,
 * and the two inner AsyncTasks move disconnecting and score reporting off the main thread.
 */
package app.lobby;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralvenex.itw.itwmj16.Mj16App;
import com.ralvenex.itw.itwmj16.R;

import game.MahjongGameScreen;

import app.net.Connection;
import app.net.MessageLoop;

import app.core.AppUtil;
import app.net.ServerApi;

import java.util.List;
import java.util.Locale;

public class NetworkScreen extends MahjongGameScreen {
	/**
	 * Created anew in each onEnter; updateGame reads its running flag, so drainQueueTask must not
	 * run before onEnter has set this field.
	 */
	public MessageLoop messageThread = null;
	/**
	 * True between resumeBackgroundMusic and onPause, so the 1708 state packet is not sent twice
	 * for the same state.
	 */
	public boolean sessionActive = false;
	/**
	 * Set by the first 8009 message, so each screen instance starts only one ServerTask.
	 */
	public boolean fetchStarted = false;

	public NetworkScreen() {
		// Mediation is turned on here at construction and turned off again in onEnter.
		AppHelper.admobMediationOn = true;
	}

	private void wakeQueue() {
		if (messageThread != null) {
			// Clearing running makes updateGame ignore further entries, and notify then wakes a
			// thread waiting on the queue's monitor so that it can see the flag.
			messageThread.running = false;
		}
		List messageQueue = AppHelper.initLanguage;
		synchronized(messageQueue) {
			messageQueue.notify();
		}
	}

	public static void runDrainQueue(NetworkScreen screen) {
		screen.updateGame();
	}

	public static void submitChat(NetworkScreen screen, String text) {
		screen.sendChat(text);
	}

	private void updateGame() {
		// Once the loop is stopped, entries still in the queue are left in place.
		if (!messageThread.running) return;
		String payload;
		List messageQueue = AppHelper.initLanguage;
		synchronized(messageQueue) {
			if (messageQueue.isEmpty()) return;
			// Only one entry is taken per run, and the list's lock is held because the same list
			// is shared with the MessageLoop thread.
			payload = (String)messageQueue.remove(0);
			// A null entry is skipped, and draining continues after 100 ms if more entries remain.
			if (payload == null) {
				if (!messageQueue.isEmpty()) {
					getHandler().postDelayed(drainQueueTask, 100L);
				}
				return;
			}
		}
		// "0" marks a lost connection: the error is posted and the session is reset to the login
		// screen.
		if (payload.equals("0")) {
			getHandler().post(() -> showLoseConnectionError());
			resetSession(false);
		} else {
			// Any other payload goes to the app as message 8011, and the queue is checked again
			// under the lock before the next drain is scheduled.
			Mj16App.sendObjectMessage(8011, payload);
			synchronized(messageQueue) {
				if (!messageQueue.isEmpty()) {
					getHandler().postDelayed(drainQueueTask, 100L);
				}
			}
		}
	}

	public final void resetSession(boolean returnLoading) {
		// The steps run in order: stop the queue, clear the temporary AppHelper values, shut down
		// the listener, start closing the connection on a background task, then change scene; true
		// goes to SplashScene and false to LoginScreen.
		wakeQueue();
		AppHelper.tempTextF = "";
		AppHelper.tempTextG = "";
		AppHelper.tempNumberH = 0;
		AppHelper.tempNumberI = 0;
		if (AppHelper.messageListener != null) {
			AppHelper.messageListener.shutdown();
		}
		new DisconnectTask(AppHelper.resultListener).execute(new Void[0]);
		if (returnLoading) {
			switchScene(new SplashScene());
		} else {
			switchScene(new LoginScreen());
		}
	}

	public final void showLoseConnectionError() {
		AppHelper.showMessage(getActivity(), "", AppUtil.resources.getString(R.string.error_login_loseconnection));
	}

	public final void showErrorDialog(String message) {
		AppHelper.showMessageDialog(getActivity(), "", message, true, false, 1001);
	}

	/**
	 * Given to the MessageLoop together with the handler in onEnter, and posted again by
	 * updateGame so the queue drains one step at a time.
	 */
	public final Runnable drainQueueTask = new Runnable() {
		@Override
		public void run() {
			NetworkScreen.runDrainQueue(NetworkScreen.this);
		}
	};

	public final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// BATTERY_CHANGED is a sticky broadcast, so registering in onEnter delivers the
			// current state at once and then each change.
			if (action == null || !action.equals("android.intent.action.BATTERY_CHANGED")) return;
			int status = intent.getIntExtra("status", 0);
			// Level bucket: 0 (high) to 4 (low), 5 charging or full, 6 unknown scale
			int level = 5;
			int pct = -1;
			// Status 2 and 5 are BatteryManager's charging and full values; both report bucket 5
			// with pct -1.
			if (status == 2 || status == 5) {
				level = 5;
			} else {
				// The status variable is reused here to hold the raw level.
				status = intent.getIntExtra("level", 0);
				int totalScale = intent.getIntExtra("scale", 100);
				if (totalScale > 0) {
					status *= 100;
					// Example: level 45 of scale 50 gives 4500 / 50 = 90 percent and bucket 0,
					// while level 30 of scale 100 gives 30 percent and bucket 3.
					float batteryPct = (float)status / (float)totalScale;
					pct = (int)batteryPct;
					if (batteryPct >= 80.0F) {
						level = 0;
					} else if (batteryPct >= 60.0F) {
						level = 1;
					} else if ((double)batteryPct >= 40.0D) {
						level = 2;
					} else if (batteryPct >= 20.0F) {
						level = 3;
					} else {
						level = 4;
					}
				} else {
					// A scale of zero or less cannot give a percentage, so bucket 6 is sent with
					// pct -1.
					level = 6;
				}
			}
			// The bucket and percentage go out as event 8009, the same code handleMessage uses to
			// start ServerTask.
			NetworkScreen.this.sendMjEvent(8009, level, pct);
		}
	};

	@Override
	public void initContent() {
		// Offline mode is cleared before the base initContent runs.
		AppHelper.offlineMode = false;
		super.initContent();
	}

	@Override
	public void onEnter() {
		IntentFilter batFilter = new IntentFilter();
		batFilter.addAction("android.intent.action.BATTERY_CHANGED");
		// The receiver is registered on every enter and unregistered in onExit.
		getActivity().registerReceiver(batteryReceiver, batFilter);
		messageThread = new MessageLoop(getHandler(), drainQueueTask, AppHelper.initLanguage);
		// Priority 6 is one above Thread.NORM_PRIORITY, and as a daemon the thread does not keep
		// the process alive.
		messageThread.setPriority(6);
		messageThread.setDaemon(true);
		messageThread.start();
		AppHelper.admobMediationOn = false;
		super.onEnter();
	}

	@Override
	public void onExit() {
		try {
			// unregisterReceiver throws IllegalArgumentException if the receiver is not
			// registered, so that failure is only logged.
			getActivity().unregisterReceiver(batteryReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onExit();
	}

	@Override
	public void handleMessage(Message msg) {
		switch(msg.what) {
		case 8012:
			// 8012 resets to the splash scene, while 8013 only stops the queue and moves to the
			// lobby without closing the connection.
			resetSession(true);
			return;
		case 8013:
			wakeQueue();
			switchScene(new LobbyScene());
			return;
		case 8014:
			updateLoadingIndicator(false);
			return;
		case 7001:
			// This is the reply to the error dialog from showErrorDialog (id 1001), and arg2 of 1
			// exits the game.
			if (msg.arg1 == 1001) {
				if (msg.arg2 == 1) {
					exitGame();
				}
			}
			return;
		case 8016:
			getHandler().post(new Runnable() {
				// Dismiss handler for the negative button; it plays the click sound before
				// closing.
				public static void dismissDialog(Dialog dialog, View v) {
					AppHelper.playSound();
					dialog.dismiss();
				}

				@Override
				public void run() {
					try {
						final Dialog dialogx = new Dialog(NetworkScreen.this.getActivity(), 0);
						// Feature 1 is Window.FEATURE_NO_TITLE, and the transparent ColorDrawable
						// lets the inflated layout draw its own background.
						dialogx.requestWindowFeature(1);
						Window window = dialogx.getWindow();
						if (window != null) {
							window.getAttributes().windowAnimations = R.style.PauseDialogAnimation;
							window.setBackgroundDrawable(new ColorDrawable(0));
						}

						View view = View.inflate(NetworkScreen.this.getActivity(), R.layout.dialogoptionnetword, null);
						dialogx.setContentView(view);
						if (window != null) {
							// The dialog is 70% of the screen width and half its height, with a
							// floor of 350 px; a 1280 by 600 screen gives 896 by 350.
							int w = (int)((float)AppUtil.screenWidth * 0.7F);
							int h = (int)((float)AppUtil.screenHeight * 0.5F);
							if (h < 350) h = 350;
							window.setLayout(w, h);
						}

						final EditText editSessionNote = (EditText)view.findViewById(R.id.sessionnote);
						// Only the master can edit the note and password; other players see them
						// read-only.
						editSessionNote.setEnabled(AppHelper.isMaster);
						editSessionNote.setText(AppHelper.deviceCode);
						final EditText editSessionPass = (EditText)view.findViewById(R.id.sessionpass);
						editSessionPass.setEnabled(AppHelper.isMaster);
						editSessionPass.setText(AppHelper.localeName);
						String roomType;
						switch(AppHelper.isFlagSet) {
						case 0:
							roomType = AppUtil.resources.getString(R.string.option_speed0);
							break;
						case 2:
							roomType = AppUtil.resources.getString(R.string.option_speed2);
							break;
						default:
							roomType = AppUtil.resources.getString(R.string.option_speed1);
						}
						TextView textSessionInfo = (TextView)view.findViewById(R.id.sessioninfo);
						textSessionInfo.setText(String.format(Locale.US, AppUtil.resources.getString(R.string.option_info_network), AppHelper.showToast, AppHelper.endTime, AppHelper.getNavigationBarHeight, roomType));
						Button btnPositive = (Button)view.findViewById(R.id.positive);
						btnPositive.setOnClickListener(new android.view.View.OnClickListener() {
							@Override
							public void onClick(View v) {
								AppHelper.playSound();
								if (AppHelper.isMaster) {
									String password = editSessionPass.getText().toString().trim();
									String notes = editSessionNote.getText().toString().trim();
									// The password is cut to 20 characters and the note to 30
									// before they are compared.
									if (password.length() > 20) {
										password = password.substring(0, 20);
									}

									if (notes.length() > 30) {
										notes = notes.substring(0, 30);
									}

									// A 1506 packet is sent only if either value changed, and the
									// local copies are then updated so the next open shows the new
									// values.
									if (AppHelper.localeName.compareTo(password) != 0 || AppHelper.deviceCode.compareTo(notes) != 0) {
										IntStringRecord msg = new IntStringRecord();
										msg.value = 1506;
										msg.code = AppHelper.retryCounter;
										msg.label = password;
										msg.text = notes;
										AppHelper.sendPacket(msg.formatFields());
										AppHelper.localeName = password;
										AppHelper.deviceCode = notes;
									}
								}

								dialogx.dismiss();
							}
						});
						Button btnNegative = (Button)view.findViewById(R.id.negative);
						btnNegative.setOnClickListener(v -> dismissDialog(dialogx, v));
						if (window != null) {
							// Flag 8 is FLAG_NOT_FOCUSABLE: the dialog is shown unfocusable with
							// the activity's system UI flags copied, then made focusable again, so
							// showing it does not reset the activity's full-screen state.
							window.setFlags(8, 8);
							window.getDecorView().setSystemUiVisibility(NetworkScreen.this.getActivity().getWindow().getDecorView().getSystemUiVisibility());
						}

						dialogx.show();
						if (window != null) {
							window.clearFlags(8);
						}
					} catch(Exception e) {
						e.printStackTrace();
					}

				}
			});
			break;
		case 8017:
			try {
				final Dialog dialog = new Dialog(this.getActivity(), 0);
				dialog.requestWindowFeature(1);
				Window window = dialog.getWindow();
				if (window != null) {
					window.getAttributes().windowAnimations = R.style.PauseDialogAnimation;
					window.setBackgroundDrawable(new ColorDrawable(0));
				}

				View view = View.inflate(this.getActivity(), R.layout.dialoginputext, null);
				dialog.setContentView(view);
				if (window != null) {
					// Same setup as the options dialog, but at 80% width with a 320 px height
					// floor.
					int w = (int)((float)AppUtil.screenWidth * 0.8F);
					int h = (int)((float)AppUtil.screenHeight * 0.5F);
					if (h < 320) h = 320;
					window.setLayout(w, h);
				}

				final EditText chatText = (EditText)view.findViewById(R.id.chattext);
				final String[] pretexts = AppUtil.resources.getStringArray(R.array.pretext);
				Spinner spinner = (Spinner)view.findViewById(R.id.spinner);
				ArrayAdapter arrayAdapter = new ArrayAdapter(this.getActivity(), android.R.layout.simple_spinner_item, pretexts);
				arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinner.setAdapter(arrayAdapter);
				spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						AppHelper.playSound();
						// Position 0 leaves the text unchanged; any other choice copies that
						// preset into the field.
						if (position >= 1 && position <= pretexts.length) {
							chatText.setText(pretexts[position]);
						}

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
				Button positive = (Button)view.findViewById(R.id.positive);
				positive.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AppHelper.playSound();
						dialog.dismiss();
						String message = chatText.getText().toString().trim();
						// The dialog closes first, and empty text or text over 50 characters is
						// dropped without sending.
						if (!"".equals(message) && message.length() <= 50) {
							NetworkScreen.submitChat(NetworkScreen.this, message);
						}

					}
				});
				Button negative = (Button)view.findViewById(R.id.negative);
				negative.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AppHelper.playSound();
						dialog.dismiss();
					}
				});
				if (window != null) {
					window.setFlags(8, 8);
					window.getDecorView().setSystemUiVisibility(this.getActivity().getWindow().getDecorView().getSystemUiVisibility());
				}

				dialog.show();
				if (window != null) {
					window.clearFlags(8);
				}
			} catch(Exception e) {
				e.printStackTrace();
			}

			return;
		case 8018:
			String message = (String)msg.obj;
			// The dialog is posted rather than shown inline, and its id 1001 returns through case
			// 7001.
			getHandler().post(() -> showErrorDialog(message));
			return;
		case 8009:
			// Only the first 8009 starts a ServerTask, using arg1 as the mode; case 8009 has no
			// return, so every 8009 also reaches the base handler.
			if (!fetchStarted) {
				fetchStarted = true;
				int mode = msg.arg1;
				new ServerTask(mode).execute(new Void[0]);
			}

		default:
			super.handleMessage(msg);
		}
	}

	@Override
	public void resumeBackgroundMusic() {
		// Only the change from inactive to active sends 1708 with stamp 1, and onPause sends stamp
		// 0 for the reverse change.
		if (!sessionActive) {
			LongRecord msg = new LongRecord();
			msg.value = 1708;
			msg.stamp = 1L;
			AppHelper.sendPacket(msg.formatValues());
		}

		sessionActive = true;
		super.resumeBackgroundMusic();
	}

	@Override
	public void onPause() {
		if (sessionActive) {
			LongRecord msg = new LongRecord();
			msg.value = 1708;
			msg.stamp = 0L;
			AppHelper.sendPacket(msg.formatValues());
		}

		sessionActive = false;
		super.onPause();
	}

	public static class DisconnectTask extends AsyncTask {
		public final Connection connection;

		public DisconnectTask(Connection connection) {
			this.connection = connection;
		}

		public Void runTask(Void... voids) {
			if (connection != null) {
				// A null connection is skipped, and close(true) runs on the AsyncTask's background
				// thread.
				connection.close(true);
			}

			return null;
		}

		@Override
		public Object doInBackground(Object[] x) {
			// Bridges the raw AsyncTask signature to the typed runTask.
			return runTask((Void[]) x);
		}
	}

	public static class ServerTask extends AsyncTask {
		public final int mode;

		public ServerTask(int mode) {
			this.mode = mode;
		}

		public Void runTask(Void... voids) {
			// Reporting runs off the main thread, and mode is the arg1 taken from the 8009
			// message.
			ServerApi.reportScore(mode);
			return null;
		}

		@Override
		public Object doInBackground(Object[] x) {
			return runTask((Void[]) x);
		}
	}
}
