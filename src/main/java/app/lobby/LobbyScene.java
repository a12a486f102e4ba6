package app.lobby;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvenex.itw.itwmj16.R;

import app.net.Connection;
import app.net.MessageLoop;
import app.core.AppUtil;
import app.core.MenuItem;
import app.gfx.Button2;
import app.gfx.Rect2;
import app.gfx.SceneNode;
import app.gfx.TextSprite;
import app.gfx.TexturedSprite;
import app.net.ServerApi;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

//Lobby scene
public class LobbyScene extends BaseScene
{
	//table structure
	public static class TableInfo
	{
		public int id;
		public int[] seatIds;
		public String password;
		public String ownerName;
		public long minCredit;
		public long maxCredit;
		public byte speed;
		public byte rank;
		public byte status;
		public byte state;
		public byte vipFlag;

		public TableInfo()
		{
			id = 0;
			seatIds = new int[]{ 0, 0, 0, 0 };
			password = "";
			ownerName = "";
			minCredit = 0;
			maxCredit = 0;
			speed = 0;
			rank = 0;
			status = 0;
			state = 0;
			vipFlag = 0;
		}
	}

	//player card structure
	public static class SeatInfo
	{
		public int cardId;
		public long cardKind;
		public int cardIcon;
		public long cardValue;
		public String cardName;

		public SeatInfo()
		{
			cardId = 0;
			cardKind = 0;
			cardIcon = 0;
			cardValue = 0;
			cardName = "";
		}
	}

	//list row structure
	public static class SessionRow
	{
		public int id;
		public String[] seatNames;
		public int[] seatIcons;
		public byte[] seatLevels;
		public byte[] seatPoints;
		public String password;
		public String ownerName;
		public long minCredit;
		public long maxCredit;
		public byte speed;
		public byte rank;
		public byte status;
		public byte lockState;
		public byte level;
		public byte seatCount;

		public SessionRow()
		{
			id = 0;
			seatNames = new String[]{ "", "", "", "" };
			seatIcons = new int[]{ 0, 0, 0, 0 };
			seatLevels = new byte[]{ 0, 0, 0, 0 };
			seatPoints = new byte[]{ 0, 0, 0, 0 };
			password = "";
			ownerName = "";
			minCredit = 0;
			maxCredit = 0;
			speed = 0;
			rank = 0;
			status = 0;
			lockState = 0;
			level = 0;
			seatCount = 0;
		}
	}

	//session adapter
	public class SessionAdapter extends BaseAdapter
	{
		public final String packageName;

		public final Context context;

		public final ArrayList sessions;

		public SessionAdapter(Context activityContext, ArrayList sessionList)
		{
			context = activityContext;
			sessions = sessionList;
			packageName = "com.ralvenex.itw.itwmj16";
		}

		@Override
		public int getCount()
		{
			//return the number of rows
			synchronized (sessions)
			{
				return sessions.size();
			}
		}

		@Override
		public SessionRow getItem(int position)
		{
			//return the data object
			SessionRow item = null;

			try
			{
				item = (SessionRow)sessions.get(position);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			return item;
		}

		@Override
		public long getItemId(int position)
		{
			//return item id
			long itemId = -1;

			try
			{
				itemId = ((SessionRow)sessions.get(position)).id;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			return itemId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			//return the layout view
			final SessionRow row = getItem(position);

			if (row == null)
			{
				return null;
			}

			//layout width
			final int layoutDP = getCellWidth();

			//get layout view
			final FrameLayout outerView;

			if (convertView == null)
			{
				LayoutInflater inflater = LayoutInflater.from(context);
				View newView = inflater.inflate(AppUtil.resources.getIdentifier(String.format(Locale.US, "session%d", layoutDP), "layout", packageName), parent, false);
				outerView = (FrameLayout)newView;
			}
			else
			{
				outerView = (FrameLayout)convertView;
			}

			//set view id
			outerView.setId(row.id);

			//fill table data
			ImageView lockView = (ImageView)outerView.findViewById(R.id.lock);
			lockView.setVisibility(row.password.length() > 0 ? View.VISIBLE : View.INVISIBLE);
			TextView tableView = (TextView)outerView.findViewById(R.id.table);
			tableView.setText(String.valueOf(row.id));

			if (row.level == 3)
			{
				tableView.setTextColor(Color.BLACK);
			}
			else
			{
				tableView.setTextColor(Color.YELLOW);
			}

			//table info
			String speedText;

			switch (row.speed)
			{
			case 0:
				speedText = AppUtil.resources.getString(R.string.lobby_speed0);
				break;
			case 1:
				speedText = AppUtil.resources.getString(R.string.lobby_speed1);
				break;
			case 2:
				speedText = AppUtil.resources.getString(R.string.lobby_speed2);
				break;
			default:
				speedText = "";
				break;
			}

			String tableInfo = String.format(Locale.US, AppUtil.resources.getString(R.string.lobby_info1), row.minCredit, row.maxCredit, speedText, row.rank);
			TextView infoView = (TextView)outerView.findViewById(R.id.info1);
			infoView.setText(tableInfo);
			ViewGroup.LayoutParams infoParam = infoView.getLayoutParams();
			fitTextSize(infoView, infoParam.width, infoParam.height, 20.0F);

			String tableInfo2;

			//table state
			if (!"".equals(row.password) && !"".equals(row.ownerName))
			{
				tableInfo2 = String.format(Locale.US, AppUtil.resources.getString(R.string.lobby_info2c), row.ownerName);
			}
			else if (!"".equals(row.password))
			{
				tableInfo2 = AppUtil.resources.getString(R.string.lobby_info2b);
			}
			else if (!"".equals(row.ownerName))
			{
				tableInfo2 = String.format(Locale.US, AppUtil.resources.getString(R.string.lobby_info2a), row.ownerName);
			}
			else
			{
				tableInfo2 = "";
			}

			infoView = (TextView)outerView.findViewById(R.id.info2);
			infoView.setText(tableInfo2);
			infoParam = infoView.getLayoutParams();
			fitTextSize(infoView, infoParam.width, infoParam.height, 20.0F);
			
			//join button
			Button joinButton = (Button)outerView.findViewById(R.id.join);
			joinButton.setVisibility(joinHidden ? View.INVISIBLE : View.VISIBLE);
			joinButton.setEnabled(row.lockState == 0);
			joinButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					AppHelper.playSound();
					joinTable(row.id);
				}
			});

			//table image
			ImageView imageView = (ImageView)outerView.findViewById(R.id.tablelevel);
			imageView.setImageBitmap(tableBitmapAt(row.level));

			//get object id
			int[] accountIds = new int[]{ R.id.account1, R.id.account2, R.id.account3, R.id.account4 };
			int[] iconIds = new int[]{ R.id.icon1, R.id.icon2, R.id.icon3, R.id.icon4 };
			int[] levelIds = new int[]{ R.id.level1, R.id.level2, R.id.level3, R.id.level4 };
			int[] chairIds = new int[]{ R.id.chair1, R.id.chair2, R.id.chair3, R.id.chair4 };
			int[] pointIds = new int[]{ R.id.point1, R.id.point2, R.id.point3, R.id.point4 };

			//show icons
			int seatCount = 0;

			for (int i = 0; i < 4; i++)
			{
				if ("".equals(row.seatNames[i]))
				{
					//empty seat
					Button chairButton = (Button)outerView.findViewById(chairIds[i]);
					chairButton.setVisibility(View.VISIBLE);
					chairButton.setEnabled(row.lockState == 0);
					chairButton.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							AppHelper.playSound();
							joinTable(row.id);
						}
					});
					
					TextView seatNameView = (TextView)outerView.findViewById(accountIds[i]);
					seatNameView.setVisibility(View.INVISIBLE);

					ImageView seatIconView = (ImageView)outerView.findViewById(iconIds[i]);
					seatIconView.setVisibility(View.INVISIBLE);

					ImageView seatLevelView = (ImageView)outerView.findViewById(levelIds[i]);
					seatLevelView.setVisibility(View.INVISIBLE);

					ImageView seatPointView = (ImageView)outerView.findViewById(pointIds[i]);
					seatPointView.setVisibility(View.INVISIBLE);
				}
				else
				{
					//occupied seat
					++seatCount;
					Button chairButton = (Button)outerView.findViewById(chairIds[i]);
					chairButton.setVisibility(View.INVISIBLE);
					chairButton.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							AppHelper.playSound();
							joinTable(row.id);
						}
					});

					TextView seatNameView = (TextView)outerView.findViewById(accountIds[i]);
					seatNameView.setVisibility(View.VISIBLE);
					seatNameView.setText(row.seatNames[i]);
					ViewGroup.LayoutParams seatNameParam = seatNameView.getLayoutParams();
					fitTextSize(seatNameView, seatNameParam.width, seatNameParam.height, 22.0F);

					ImageView seatIconView = (ImageView)outerView.findViewById(iconIds[i]);
					seatIconView.setVisibility(View.VISIBLE);
					seatIconView.setImageBitmap(rankIconAt(row.seatIcons[i]));

					ImageView seatLevelView = (ImageView)outerView.findViewById(levelIds[i]);
					seatLevelView.setVisibility(View.VISIBLE);
					seatLevelView.setImageBitmap(levelBitmapAt(row.seatLevels[i]));

					ImageView seatPointView = (ImageView)outerView.findViewById(pointIds[i]);
					seatPointView.setVisibility(View.VISIBLE);
					seatPointView.setImageBitmap(chairBitmapAt(row.seatPoints[i]));
				}
			}

			//show full
			ImageView fullView = (ImageView)outerView.findViewById(R.id.full);
			fullView.setVisibility((seatCount >= 4) ? View.VISIBLE : View.INVISIBLE);
			fullView.setImageBitmap(fullBitmap);
			joinButton.setVisibility((joinHidden || seatCount >= 4) ? View.INVISIBLE : View.VISIBLE);

			return outerView;
		}

		public final void fitTextSize(TextView textView, int width, int height, float textSize)
		{
			//fit textview size
			if (height != 0)
			{
				do
				{
					textView.setTextSize(AppUtil.scale * textSize);
					textView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.UNSPECIFIED));
					if ((textSize -= 0.5) < 9.0F)
					{
						break;
					}
				}
				while (textView.getMeasuredHeight() > height);
			}

			if (width != 0 && textSize > 9.0F)
			{
				do
				{
					textView.setTextSize(AppUtil.scale * textSize);
					textView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
					if ((textSize -= 0.5) < 9.0F)
					{
						break;
					}
				}
				while (textView.getMeasuredWidth() > width);
			}
		}
	}

	//tasks
	public final Runnable refreshTask = new Runnable()
	{
		@Override
		public void run()
		{
			synchronized (getGameLock())
			{
				processNextMessage();
			}
		}
	};

	public final Runnable delayedRefreshTask = new Runnable()
	{
		@Override
		public void run()
		{
			leaveLobby();
		}
	};

	//constants
	public final int rejoinDelayMs = 60000;

	//bitmaps
	public Bitmap fullBitmap = null;
	public final Bitmap[] chairBitmaps = new Bitmap[8];
	public final Bitmap[] tableBitmaps = new Bitmap[7];
	public final Bitmap[] levelBitmaps = new Bitmap[21];
	public final Bitmap[] rankIconBitmaps = new Bitmap[AppHelper.maxRoleId];

	//session list
	public ListView sessionList = null;
	public SessionAdapter sessionAdapter = null;
	public final Hashtable seatCards = new Hashtable();
	public final Hashtable tables = new Hashtable();
	public final ArrayList sessionRows = new ArrayList();

	//data objects
	public boolean subscribed = false;
	public MessageLoop messageThread = null;
	public boolean ready = false;
	public int pendingTableId = 0;
	public boolean busy = false;
	public boolean joinHidden = true;
	public boolean initialized = false;
	public long lastReopenTime = 0;
	public static int cellWidth = -1;

	public static int getCellWidth()
	{
		return computeCellWidth();
	}

	public static int computeCellWidth()
	{
		//get layout size
		if (cellWidth > -1)
		{
			return cellWidth;
		}

		int[] cells = new int[]{ 320, 480, 640, 800, 960, 1120, 1280 };

		for (int i = 6; i >= 0; i--)
		{
			if (AppUtil.screenWidth >= (int)((float)cells[i] * AppUtil.density))
			{
				cellWidth = cells[i];
				break;
			}
		}

		//minimum size
		if (cellWidth <= 0)
		{
			cellWidth = cells[0];
		}

		//return result
		return cellWidth;
	}

	@Override
	public void initContent()
	{
		//init background
		AppUtil.logDebug(">>>>>>>>>>>>>>> getLayoutDP() >> " + computeCellWidth());
		fullBitmap = AppUtil.loadRawBitmap(R.drawable.full);

		for (int i = 0; i < 8; i++)
		{
			chairBitmaps[i] = AppUtil.loadAssetBitmap(String.format(Locale.US, "chair%d.png", i));
		}

		for (int i = 0; i < 7; i++)
		{
			tableBitmaps[i] = AppUtil.loadAssetBitmap(String.format(Locale.US, "table%d.png", i));
		}

		for (int i = 0; i < 21; i++)
		{
			levelBitmaps[i] = AppUtil.loadAssetBitmap(String.format(Locale.US, "level%d.png", i));
		}

		for (int i = 0; i < AppHelper.maxRoleId; i++)
		{
			rankIconBitmaps[i] = AppUtil.loadAssetBitmap(String.format(Locale.US, "r%dicon.png", i + 1));
		}

		//read flags
		if (!initialized)
		{
			initialized = AppHelper.isFlagSet(7);
		}

		//background image
		TexturedSprite backgroundSprite = new TexturedSprite(AppUtil.loadAssetBitmap("bg.jpg"));
		backgroundSprite.setPosition(0, 0);
		backgroundSprite.setSize(960, 640);
		backgroundSprite.setFillScreen(true);
		addChild(backgroundSprite);

		//top bar and logo
		SceneNode topBar = AppHelper.textureAtlas.createNode("topbar.png");
		topBar.setAnchor(0.0F, 1.0F);
		topBar.setPosition(0, 640);
		addChild(topBar);

		SceneNode logo = AppHelper.textureAtlas.createNode("logo.png");
		logo.setAnchor(0.0F, 0.0F);
		logo.setPosition(5, -15);
		topBar.addChild(logo);

		//player name
		SceneNode playerNameSprite = AppHelper.textureAtlas.createNode("lobbybottom.png");
		playerNameSprite.setAnchor(0.0F, 0.0F);
		playerNameSprite.setPosition(0, 0);
		playerNameSprite.setKey(2131362177L);
		addChild(playerNameSprite);
		Rect2 textRect = new Rect2(217, 36, 173, 30);
		TextSprite textSprite = new TextSprite(AppHelper.account, textRect.toRectF());
		textSprite.setAnchor(0.5F, 0.5F);
		textSprite.setPosition(textRect.centerX(), textRect.centerY());
		textSprite.setTextColor(Color.WHITE);
		textSprite.setTextSize(20);
		textSprite.setBounds(textRect.toRectF());
		textSprite.setShadow(1.0F, 2.0F, 2.0F, Color.LTGRAY);
		playerNameSprite.addChild(textSprite, 2);

		//player balance
		textRect = new Rect2(217, 0, 173, 30);
		textSprite = new TextSprite(String.valueOf(AppUtil.decodeLong(AppHelper.balance)));
		textSprite.setAnchor(0.5F, 0.5F);
		textSprite.setPosition(textRect.centerX(), textRect.centerY());
		textSprite.setTextColor(Color.WHITE);
		textSprite.setBounds(textRect.toRectF());
		textSprite.setTextSize(20);
		textSprite.setKey(0x4D3);
		playerNameSprite.addChild(textSprite, 2);
		
		//player role icon
		if (AppHelper.tempNumberB >= 1 && AppHelper.tempNumberB <= AppHelper.maxRoleId)
		{
			SceneNode roleIcon = AppHelper.textureAtlas.createNode(String.format(Locale.US, "r%dicons.png", AppHelper.tempNumberB));
			
			if (roleIcon != null)
			{
				roleIcon.setAnchor(0.0F, 0.0F);
				roleIcon.setPosition(104, 2);
				roleIcon.setScale(50.0F / (float)roleIcon.getWidth());
				playerNameSprite.addChild(roleIcon);
			}
		}
		else
		{
			Bitmap defaultIcon = AppUtil.loadRawBitmap(R.mipmap.ic_launcher);
			TexturedSprite iconSprite = new TexturedSprite(defaultIcon);
			iconSprite.setAnchor(0.0F, 0.0F);
			iconSprite.setPosition(110, 8);
			iconSprite.setSize(50.0F, 50.0F);
			iconSprite.setName("icon");
			playerNameSprite.addChild(iconSprite);

			TableIconLoader iconTask = new TableIconLoader(this, true, AppHelper.userId);
			iconTask.execute();
		}

		//player level
		if (AppHelper.migrateOldPreferences < 21)
		{
			SceneNode levelIcon = AppHelper.textureAtlas.createNode(String.format(Locale.US, "level%d.png", AppHelper.migrateOldPreferences));
			levelIcon.setAnchor(0.0F, 0.0F);
			levelIcon.setPosition(172, 15);
			levelIcon.setScale(32.0F / (float)levelIcon.getWidth());
			playerNameSprite.addChild(levelIcon);
		}

		//auto session button
		Button2 button = new Button2("autobtn.png", "autobtn2.png", AppHelper.fullscreenAd);
		button.setAnchor(0.0F, 0.0F);
		button.setPosition(670, 5);
		button.setListener(new Button2.ButtonListener()
		{
			@Override
			public void onClick(Button2 sender)
			{
				AppHelper.playSound();
				getHandler().post(new Runnable()
				{
					@Override
					public void run()
					{
						reopenSession();
					}
				});
			}
		});
		addChild(button, 3);

		//open session button
		button = new Button2("openbtn.png", "openbtn2.png", AppHelper.fullscreenAd);
		button.setAnchor(0.0F, 0.0F);
		button.setPosition(540, 5);
		button.setKey(2131361973L);
		button.setListener(new Button2.ButtonListener()
		{
			@Override
			public void onClick(Button2 sender)
			{
				AppHelper.playSound();
				getHandler().post(new Runnable()
				{
					@Override
					public void run()
					{
						showSessionScene();
					}
				});
			}
		});
		addChild(button, 3);

		//menu button
		button = new Button2("common_menubtn.png", "common_menubtn2.png", AppHelper.textureAtlas);
		button.setAnchor(0.0F, 0.0F);
		button.setPosition(0, 0);
		button.setListener(new Button2.ButtonListener()
		{
			@Override
			public void onClick(Button2 sender)
			{
				AppHelper.playSound();
				getHandler().post(new Runnable()
				{
					@Override
					public void run()
					{
						showDefaultMenu();
					}
				});
			}
		});
		addChild(button, 3);

		//back button
		button = new Button2("common_backbtn.png", "common_backbtn2.png", AppHelper.textureAtlas);
		button.setAnchor(1.0F, 0.0F);
		button.setPosition(960, 0);
		button.setListener(new Button2.ButtonListener()
		{
			@Override
			public void onClick(Button2 sender)
			{
				AppHelper.playSound();
				getHandler().post(new Runnable()
				{
					@Override
					public void run()
					{
						onBackPressed();
					}
				});
			}
		});
		addChild(button, 3);

		//empty label
		textRect = new Rect2(180, 230, 600, 200);
		textSprite = new TextSprite(AppUtil.resources.getString(R.string.lobby_txt_empty));
		textSprite.setAnchor(0.5F, 0.5F);
		textSprite.setPosition(textRect.centerX(), textRect.centerY());
		textSprite.setTextColor(Color.YELLOW);
		textSprite.setTextSize(40);
		textSprite.setBounds(textRect.toRectF());
		textSprite.setKey(0xC8A);
		textSprite.setAutoFit(false);
		textSprite.setVisible(false);
		textSprite.setShadow(3.0F, 0.0F, 0.0F, Color.WHITE);
		addChild(textSprite, 2);
	}

	@Override
	public void onEnter()
	{
		//add marquee and session list
		getHandler().post(new Runnable()
		{
			@Override
			public void run()
			{
				//add marquee view
				if (AppHelper.marqueeFlipper != null)
				{
					getContentLayout().removeView(AppHelper.marqueeFlipper);
				}

				AppHelper.marqueeFlipper = AppHelper.createMarqueeView(getActivity());
				getContentLayout().addView(AppHelper.marqueeFlipper);

				//setup session list
				sessionList = new ListView(getActivity());
				sessionAdapter = new SessionAdapter(getActivity(), sessionRows);
				sessionList.setBackgroundColor(0);
				sessionList.setCacheColorHint(0);
				sessionList.setDivider(new ColorDrawable(0));
				sessionList.setDividerHeight(0);
				sessionList.setAdapter(sessionAdapter);
				sessionList.setVisibility(View.GONE);
				sessionList.setOnKeyListener(new View.OnKeyListener()
				{
					@Override
					public boolean onKey(View view, int keyCode, KeyEvent keyEvent)
					{
						//item click
						if (keyEvent.getAction() == KeyEvent.ACTION_UP)
						{
							if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_SPACE || keyCode == KeyEvent.KEYCODE_ENTER)
							{
								joinTable((int)sessionList.getSelectedItemId());
							}
						}
						return false;
					}
				});

				int paddingLR = (int)(((float)AppUtil.resources.getDisplayMetrics().widthPixels / AppUtil.density - (float)getCellWidth()) / 2.0F);

				//set layout param
				FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int)(AppUtil.scaleY * 465.0F));
				layoutParam.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
				layoutParam.topMargin = (int)(90.0F * AppUtil.scaleY);
				layoutParam.leftMargin = paddingLR;
				sessionList.setLayoutParams(layoutParam);

				//add session list
				getContentLayout().addView(sessionList);

				//start message thread
				messageThread = new MessageLoop(getHandler(), refreshTask, AppHelper.initLanguage);
				messageThread.setPriority(Thread.NORM_PRIORITY + 1);
				messageThread.setDaemon(true);
				messageThread.start();

				IntRecord command = new IntRecord();
				command.value = 1504;
				AppHelper.sendPacket(command.formatValue());
				lastReopenTime = 0;
				String message = String.format(Locale.US, AppUtil.resources.getString(R.string.lobby_txt_welcome), AppHelper.account, AppHelper.selectedServerName, AppUtil.decodeLong(AppHelper.balance));
				showToastOnUi(message);
			}
		});

		//hide loading
		updateLoadingIndicator(false);

		//call super method
		super.onEnter();
	}

	@Override
	public void onExit()
	{
		//remove views
		getHandler().post(new Runnable()
		{
			@Override
			public void run()
			{
				//remove marquee view
				if (AppHelper.marqueeFlipper != null)
				{
					getContentLayout().removeView(AppHelper.marqueeFlipper);
				}

				AppHelper.marqueeFlipper = null;

				//remove listview
				getContentLayout().removeView(sessionList);
			}
		});
	}

	@Override
	public void onMenuAction(int menuId)
	{
		//handle menu selection
		switch (menuId)
		{
		case 10001:
		case 10002:
			AppHelper.setMusicEnabled(getActivity(), !AppHelper.musicOn);
			break;
		case 10003:
			AppHelper.showServiceDialog(getActivity(), false, 0);
			break;
		case 10007:
			//ask exit lobby
			getHandler().post(new Runnable()
			{
				@Override
				public void run()
				{
					AppHelper.showMessageDialog(getActivity(), "", AppUtil.resources.getString(R.string.txt_exitlobbymsg), true, false, 10007);
				}
			});
			break;
		default:
			break;
		}
	}

	@Override
	public void showMenu(ArrayList menuItems)
	{
		//add menu items
		MenuItem menuItem;

		//music
		menuItem = new MenuItem();

		if (AppHelper.musicOn)
		{
			menuItem.setIcon(AppUtil.loadAssetBitmap("menu_musicoff.png"));
			menuItem.setSelectedIcon(AppUtil.loadAssetBitmap("menu_musicoff2.png"));
			menuItem.setLabel(AppUtil.resources.getString(R.string.menu_txt_musicoff));
			menuItem.setAction(10001);
		}
		else
		{
			menuItem.setIcon(AppUtil.loadAssetBitmap("menu_musicon.png"));
			menuItem.setSelectedIcon(AppUtil.loadAssetBitmap("menu_musicon2.png"));
			menuItem.setLabel(AppUtil.resources.getString(R.string.menu_txt_musicon));
			menuItem.setAction(10002);
		}

		menuItems.add(menuItem);

		//service
		menuItem = new MenuItem();
		menuItem.setIcon(AppUtil.loadAssetBitmap("menu_service.png"));
		menuItem.setSelectedIcon(AppUtil.loadAssetBitmap("menu_service2.png"));
		menuItem.setLabel(AppUtil.resources.getString(R.string.menu_txt_service));
		menuItem.setAction(10003);
		menuItems.add(menuItem);

		//exit
		menuItem = new MenuItem();
		menuItem.setIcon(AppUtil.loadAssetBitmap("menu_exit.png"));
		menuItem.setSelectedIcon(AppUtil.loadAssetBitmap("menu_exit2.png"));
		menuItem.setLabel(AppUtil.resources.getString(R.string.menu_txt_exit));
		menuItem.setAction(10007);
		menuItems.add(menuItem);
		super.showMenu(menuItems);
	}

	@Override
	public boolean onBackPressed()
	{
		//ask exit lobby
		if (busy)
		{
			return true;
		}

		busy = true;
		getHandler().post(new Runnable()
		{
			@Override
			public void run()
			{
				AppHelper.showMessageDialog(getActivity(), "", AppUtil.resources.getString(R.string.txt_exitlobbymsg), true, false, 10016);
			}
		});
		return true;
	}

	@Override
	public void resumeBackgroundMusic()
	{
		//schedule leaving lobby
		if (messageThread != null && messageThread.running && !AppHelper.isFlagSet(19))
		{
			getHandler().postDelayed(delayedRefreshTask, 10000);
		}

		//send subscribe command
		if (!subscribed)
		{
			LongRecord rate = new LongRecord();
			rate.value = 1708;
			rate.stamp = 1;
			AppHelper.sendPacket(rate.formatValues());
		}

		subscribed = true;
	}

	@Override
	public void onPause()
	{
		//cancel auto exit
		getHandler().removeCallbacks(delayedRefreshTask);

		//send unsubscribe command
		if (subscribed)
		{
			LongRecord rate = new LongRecord();
			rate.value = 1708;
			rate.stamp = 0;
			AppHelper.sendPacket(rate.formatValues());
		}

		subscribed = false;
	}

	@Override
	public void handleMessage(Message msg)
	{
		//handle message
		int code;

		switch (msg.what)
		{
		case 7001:
			//dialog closed
			switch (code = msg.arg1)
			{
			case 10007:
			case 10015:
				//ask join table
				if (code == 10015)
				{
					if (msg.arg2 == -1)
					{
						busy = false;
					}
					else if (msg.arg2 == 1 && pendingTableId > 0)
					{
						LongRecord command = new LongRecord();
						command.value = 1706;
						command.stamp = pendingTableId;
						AppHelper.sendPacket(command.formatValues());
					}
				}
				else if (msg.arg2 != -1)
				{
					//leave lobby
					leaveLobby();
				}
				break;
			case 10016:
				//leave lobby
				if (msg.arg2 == -1)
				{
					busy = false;
				}
				else
				{
					leaveLobby();
				}
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}

		super.handleMessage(msg);
	}

	public final void showSessionScene()
	{
		//stop message thread
		stopMessageThread();

		//switch to session scene
		switchScene(new SessionLobby());
	}

	public final void joinTable(int tableId)
	{
		if (initialized)
		{
			showSessionScene();
			return;
		}

		if (joinHidden || busy)
		{
			return;
		}

		busy = true;
		TableInfo table = null;

		//check recent session
		for (Session session : (List<Session>)AppHelper.sessions)
		{
			if (session.sequence == tableId)
			{
				long remainTime = (System.currentTimeMillis() - session.createdAt);

				if (remainTime < rejoinDelayMs)
				{
					final String message = String.format(Locale.US, AppUtil.resources.getString(R.string.txt_rejoin), (rejoinDelayMs - remainTime) / 1000);
					getHandler().post(new Runnable()
					{
						@Override
						public void run()
						{
							//show error
							AppHelper.showAlert(getActivity(), AppUtil.resources.getString(R.string.app_name), message);
						}
					});
					busy = false;
					return;
				}
				break;
			}
		}

		//check table
		table = (TableInfo)tables.get(tableId);

		if (table != null)
		{
			if (table.state == 1)
			{
				busy = false;
				return;
			}

			if (table.password.length() > 0)
			{
				//ask password
				final TableInfo currentTable = table;
				pendingTableId = tableId;
				getHandler().post(new Runnable()
				{
					@Override
					public void run()
					{
						AppHelper.showPasswordDialog(getActivity(), currentTable.password, 10015);
					}
				});
				return;
			}
		}

		//join table
		pendingTableId = tableId;
		LongRecord command = new LongRecord();
		command.value = 1706;
		command.stamp = tableId;
		AppHelper.sendPacket(command.formatValues());
	}

	public final void reopenSession()
	{
		//auto join a table
		if (initialized)
		{
			showSessionScene();
			return;
		}

		if (busy)
		{
			return;
		}

		busy = true;
		long secondGap = System.currentTimeMillis() - lastReopenTime;

		if (secondGap < 30000)
		{
			//show alert
			final String alertMessage = String.format(Locale.US, AppUtil.resources.getString(R.string.txt_reopen), (30000 - secondGap) / 1000);
			getHandler().post(new Runnable()
			{
				@Override
				public void run()
				{
					//show error
					AppHelper.showAlert(getActivity(), AppUtil.resources.getString(R.string.app_name), alertMessage);
				}
			});
			busy = false;
			return;
		}

		lastReopenTime = System.currentTimeMillis();
		ArrayList tableList = new ArrayList();

		//check table
		for (Enumeration e = tables.elements(); e.hasMoreElements(); )
		{
			TableInfo table = (TableInfo)e.nextElement();

			//ignore protected session
			if (table.state == 1 || table.password.length() > 0)
			{
				continue;
			}

			//check balance
			long playerBalance = AppUtil.decodeLong(AppHelper.balance);

			if (!(playerBalance >= table.minCredit + (table.maxCredit * 2) && table.minCredit != 0 && table.maxCredit != 0))
			{
				continue;
			}

			//check recent session
			boolean largeGap = true;

			for (Session session : (List<Session>)AppHelper.sessions)
			{
				if (session.sequence == table.id)
				{
					if (System.currentTimeMillis() - session.createdAt < rejoinDelayMs)
					{
						largeGap = false;
					}
					break;
				}
			}

			if (!largeGap)
			{
				continue;
			}

			//check player vacancy
			for (int i = 0; i < 4; i++)
			{
				if (table.seatIds[i] == 0)
				{
					tableList.add(table);
					break;
				}
			}
		}

		if (tableList.size() > 0)
		{
			//random choose table
			TableInfo table = (TableInfo)tableList.get(AppHelper.random.nextInt(tableList.size()));

			boolean newRecord = true;

			for (Session session : (List<Session>)AppHelper.sessions)
			{
				if (session.sequence == table.id)
				{
					session.createdAt = System.currentTimeMillis();
					newRecord = false;
					break;
				}
			}

			//add record
			if (newRecord)
			{
				Session session = new Session();
				session.sequence = table.id;
				session.createdAt = System.currentTimeMillis();
				AppHelper.sessions.add(session);
			}

			//join table
			pendingTableId = table.id;
			LongRecord command = new LongRecord();
			command.value = 1706;
			command.stamp = table.id;
			AppHelper.sendPacket(command.formatValues());
		}
		else
		{
			//open table
			showSessionScene();
		}
	}

	public final void leaveLobby()
	{
		//reset data
		stopMessageThread();
		AppHelper.tempTextF = "";
		AppHelper.tempTextG = "";
		AppHelper.tempNumberH = 0;
		AppHelper.tempNumberI = 0;

		//stop listener
		if (AppHelper.messageListener != null)
		{
			AppHelper.messageListener.shutdown();
		}

		//close session
		new SessionCloseTask(AppHelper.resultListener).execute();

		//switch scene
		if (AppHelper.priorityCode == 2)
		{
			switchScene(new RewardScene());
			AppHelper.priorityCode = 3;
		}
		else if (AppHelper.priorityCode == 1)
		{
			switchScene(new PaymentScene());
			AppHelper.priorityCode = 3;
		}
		else
		{
			switchScene(new LoginScreen());
		}
	}

	public final void processNextMessage()
	{
		//process next message
		if (!messageThread.running)
		{
			return;
		}

		List messages = AppHelper.initLanguage;
		String command = null;

		synchronized (messages)
		{
			if (messages.isEmpty())
			{
				return;
			}

			command = (String)messages.remove(0);

			if (command == null)
			{
				if (!messages.isEmpty())
				{
					getHandler().postDelayed(refreshTask, 100);
				}
				return;
			}
		}

		if (command.equals("0"))
		{
			//connection lost
			enqueueDelayedCall(16, "", AppUtil.resources.getString(R.string.error_login_loseconnection));

			//close lobby scene
			leaveLobby();
			return;
		}

		IntRecord parser = new IntRecord();
		parser.parseValue(command);
		
		//handle protocol
		switch (parser.value)
		{
		case 1516:
			//leave lobby
			leaveLobby();
			return;
		case 1703:
			AppHelper.sendPacket(parser.formatValue());
			break;
		case 1751:
			//table list
			onSyncState(command);
			break;
		case 1752:
			//table added
			onSeatAdded(command);
			break;
		case 1753:
			//table removed
			onSeatLeft(command);
			break;
		case 1754:
			//card information
			onCardAdded(command);
			break;
		case 1755:
			//card removed
			onCardRemoved(command);
			break;
		case 1756:
			onSeatOccupy(command);
			break;
		case 1757:
			onSeatClear(command);
			break;
		case 1758:
			onSeatPoints(command);
			break;
		case 1759:
			onSeatStatus(command);
			break;
		case 1760:
			onSeatReady(command);
			break;
		case 1762:
			onSeatFlag(command);
			break;
		case 1764:
			onTableInfo(command);
			break;
		case 1765:
			onSessionError(command);
			break;
		case 2501:
			//message
			NameRecord msg = new NameRecord();
			msg.parse(command);
			enqueueDelayedCall(msg.count, msg.title, msg.detail);
			break;
		case 2502:
			//update balance
			TimedRecord bal = new TimedRecord();
			bal.parse(command);
			AppHelper.balance = AppUtil.encryptLong(bal.timestamp);
			updateBalanceLabel();
			break;
		default:
			//ignore other messages
			break;
		}

		synchronized (messages)
		{
			if (!messages.isEmpty())
			{
				getHandler().postDelayed(refreshTask, 100);
			}
		}
	}

	public final void onSessionError(String command)
	{
		//open or join session error
		if (!ready)
		{
			return;
		}

		busy = false;
		RangeRecord error = new RangeRecord();

		if (!error.parse(command))
		{
			return;
		}

		final String exMessage;
		TableInfo table = (TableInfo)tables.get(pendingTableId);

		if (table != null)
		{
			//set disable flag
			table.status = 1;
			boolean found = false;

			//renew disabled time
			for (Session session : (List<Session>)AppHelper.sessions)
			{
				if (session.sequence == pendingTableId)
				{
					found = true;
					session.createdAt = System.currentTimeMillis();
					break;
				}
			}

			//add to session list
			if (!found)
			{
				Session session = new Session();
				session.sequence = table.id;
				session.createdAt = System.currentTimeMillis();
				AppHelper.sessions.add(session);
			}
		}

		//update balance
		AppHelper.balance = AppUtil.encryptLong(error.length);
		updateBalanceLabel();

		switch (error.index)
		{
		case 12001:
			exMessage = AppUtil.resources.getString(R.string.error_session_full);
			break;
		case 12002:
			exMessage = String.format(Locale.US, AppUtil.resources.getString(R.string.error_session_pointnoenought), (long)error.offset);
			break;
		case 12003:
			exMessage = AppUtil.resources.getString(R.string.error_session_disablesession);
			break;
		case 12004:
			exMessage = AppUtil.resources.getString(R.string.error_session_banjoin);
			break;
		case 12005:
			exMessage = AppUtil.resources.getString(R.string.error_session_banopen);
			break;
		case 12006:
			exMessage = String.format(Locale.US, AppUtil.resources.getString(R.string.error_session_creditnoenought), (long)error.offset);
			break;
		case 12007:
			exMessage = AppUtil.resources.getString(R.string.error_session_sameseat);
			break;
		case 12008:
			exMessage = String.format(Locale.US, AppUtil.resources.getString(R.string.error_session_dinoenought), (long)error.offset);
			break;
		case 12009:
			exMessage = String.format(Locale.US, AppUtil.resources.getString(R.string.error_session_tainoenought), (long)error.offset);
			break;
		case 12010:
			exMessage = AppUtil.resources.getString(R.string.error_session_neariprange);
			break;
		case 12011:
			exMessage = AppUtil.resources.getString(R.string.error_session_notvip);
			break;
		case 12012:
			exMessage = AppUtil.resources.getString(R.string.error_session_banjoinother);
			break;
		case 12013:
			exMessage = AppUtil.resources.getString(R.string.error_session_freeroundlimit);
			break;
		case 12014:
			exMessage = AppUtil.resources.getString(R.string.error_session_freetimelimit);
			break;
		default:
			exMessage = AppUtil.resources.getString(R.string.error_session_other);
			break;
		}
		
		getHandler().post(new Runnable()
		{
			@Override
			public void run()
			{
				//show error
				AppHelper.showMessage(getActivity(), "", exMessage);
			}
		});
	}
	
	public final void onSyncState(String command)
	{
		//add table list
		String[] values = command.split("\u0004", 4);

		if (values.length != 3)
		{
			ready = true;
			return;
		}

		//table data
		RoomListParser tableList = new RoomListParser();

		if (!tableList.parse(values[0]))
		{
			ready = true;
			return;
		}

		//read balance and flags
		AppHelper.balance = AppUtil.encryptLong(tableList.balance);
		joinHidden = (tableList.joinHidden > 0);
		AppHelper.createParticleEffect = (tableList.allowCreate > 0);
		AppHelper.showNicknameDialog = (tableList.allowRound > 0);
		AppHelper.showMessage = (tableList.allowVip > 0);
		AppHelper.showMessageDialog = (tableList.allowPoints > 0);
		AppHelper.rateApp = (tableList.allowReopen == 0);
		updateBalanceLabel();

		//read grid positions
		AppHelper.showPasswordDialog.clear();
		int[][] positions = new int[][]{ new int[]{ -1, -1 }, new int[]{ -1, -1 }, new int[]{ -1, -1 }, new int[]{ -1, -1 }, new int[]{ -1, -1 }, new int[]{ -1, -1 }, new int[]{ -1, -1 }, new int[]{ -1, -1 }, new int[]{ -1, -1 }, new int[]{ -1, -1 }, new int[]{ -1, -1 }, new int[]{ -1, -1 }, new int[]{ -1, -1 } };

		for (int i = 0; i < tableList.cols.size() && i <= 10; i++)
		{
			positions[i][0] = (Integer)tableList.cols.get(i);
			positions[i][1] = (Integer)tableList.rows.get(i);
		}

		AppHelper.sayTextLimit = 0;
		AppHelper.sayTextDelay = 0;

		//store positions, the first one also as default
		for (int i = 0; i < 10; i++)
		{
			//stop at first unset position
			if (positions[i][0] < 0 || positions[i][1] < 0)
			{
				break;
			}
			
			GridCell cell = new GridCell();
			cell.col = positions[i][0];
			cell.row = positions[i][1];
			AppHelper.showPasswordDialog.add(cell);

			if (AppHelper.sayTextLimit == 0 || AppHelper.sayTextDelay == 0)
			{
				AppHelper.sayTextLimit = positions[i][0];
				AppHelper.sayTextDelay = positions[i][1];
			}
		}

		//get card codes
		AppHelper.showAlert.clear();

		for (int i = 0; i < tableList.cardCodes.size(); i++)
		{
			AppHelper.showAlert.add((int)(Byte)tableList.cardCodes.get(i));
		}

		//seat cards
		ScoreRecord seat = new ScoreRecord();
		SeatInfo seatMap;
		String[] seats = values[1].split("\u0002");

		for (int i = 0; i < seats.length; i++)
		{
			//parse seat data
			if (seat.parse(seats[i]))
			{
				//add seat to dictionary
				seatMap = new SeatInfo();
				seatMap.cardId = seat.rank;
				seatMap.cardKind = seat.playTime;
				seatMap.cardIcon = AppHelper.toAvatarId(seat.roundCount);
				seatMap.cardValue = seat.points;
				seatMap.cardName = seat.owner;
				seatCards.put(seatMap.cardId, seatMap);
			}
		}

		//add tables
		GameState gameState = new GameState();
		TableInfo table;
		String[] tableItems = values[2].split("\u0002");

		for (int i = 0; i < tableItems.length; i++)
		{
			//parse table data
			if (gameState.parse(tableItems[i]))
			{
				//create record
				table = new TableInfo();
				table.id = gameState.code;
				table.minCredit = gameState.score;
				table.maxCredit = gameState.time;
				table.speed = gameState.round;
				table.rank = gameState.stage;
				table.vipFlag = gameState.lives;
				table.status = gameState.bonus;
				table.state = gameState.mode;
				table.password = gameState.playerName;
				table.ownerName = gameState.tag;
				System.arraycopy(gameState.counts, 0, table.seatIds, 0, 4);

				//add to hashtable
				tables.put(table.id, table);

				//add to session list
				refreshTableRow(table.id, false);
			}
		}

		//reload session list
		ready = true;
		refreshTableRow(0, true);

		//hide open button
		if (joinHidden)
		{
			synchronized (getGameLock())
			{
				Button2 button = (Button2)findChildByKey(2131361973L);

				if (button != null)
				{
					button.setVisible(false);
				}
			}
		}

		//show payment dialog
		long walletAmount = AppUtil.decodeLong(AppHelper.balance);

		if ((AppHelper.priorityCode == 0 && walletAmount == 0) || AppHelper.tempFlagL)
		{
			AppHelper.tempFlagL = false;
			getHandler().post(new Runnable()
			{
				@Override
				public void run()
				{
					//offer free points or payment
					AlertDialog.Builder builder;

					try
					{
						builder = new AlertDialog.Builder(getActivity());
						builder.setTitle(R.string.txt_freepointtitle);
						builder.setMessage(R.string.txt_freepointmessage);
						builder.setCancelable(false);
						builder.setPositiveButton(R.string.txt_freepoint, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								AppHelper.playSound();
								AppHelper.priorityCode = 2;
								leaveLobby();
							}
						});
						builder.setNeutralButton(R.string.txt_payment, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								AppHelper.playSound();
								AppHelper.priorityCode = 1;
								leaveLobby();
							}
						});
						builder.setNegativeButton(R.string.alert_dlg_cancel, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								AppHelper.playSound();
							}
						});
						builder.show();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});
		}
	}

	public final void onTableInfo(String command)
	{
		//enter the joined table
		ItemRecord info = new ItemRecord();

		if (!info.parse(command))
		{
			return;
		}

		AppHelper.balance = AppUtil.encryptLong(info.serial);
		AppHelper.retryCounter = info.level;
		AppHelper.showToast = info.expiry;
		AppHelper.endTime = info.cost;
		AppHelper.isFlagSet = info.rarity;
		AppHelper.deviceCode = info.title;
		AppHelper.localeName = info.description;
		AppHelper.getNavigationBarHeight = info.quality;
		AppHelper.isMaster = (info.state == 1);
		updateBalanceLabel();

		//remove session record and set table flag
		TableInfo table = (TableInfo)tables.get(info.level);

		if (table != null)
		{
			//set disable flag
			table.status = 1;
			boolean found = false;

			//renew disabled time
			for (Session session : (List<Session>)AppHelper.sessions)
			{
				if (session.sequence == info.level)
				{
					found = true;

					if (AppHelper.isMaster)
					{
						session.createdAt = 0;
					}
					else
					{
						session.createdAt = System.currentTimeMillis();
					}

					break;
				}
			}

			//add to session list
			if (!found && !AppHelper.isMaster)
			{
				Session session = new Session();
				session.sequence = table.id;
				session.createdAt = System.currentTimeMillis();
				AppHelper.sessions.add(session);
			}
		}

		//stop message thread and switch scene
		stopMessageThread();
		updateLoadingIndicator(true);

		switchScene(new NetworkScreen());
	}

	public final void onSeatOccupy(String command)
	{
		//update player position
		if (!ready)
		{
			return;
		}

		TableInfo table;
		PackedStats seat = new PackedStats();

		if (!seat.parse(command))
		{
			return;
		}

		//get table from hash table
		table = (TableInfo)tables.get(seat.rank);

		if (table != null)
		{
			//add player seat
			if (seat.mode > -1 && seat.mode < 4)
			{
				//map seat id to player
				SeatInfo seatMap = (SeatInfo)seatCards.get(seat.score);

				if (seatMap != null)
				{
					//occupy seat
					table.seatIds[seat.mode] = seatMap.cardId;
				}
			}

			//refresh display
			refreshTableRow(seat.rank, true);
		}
	}

	public final void onSeatClear(String command)
	{
		//update player position
		if (!ready)
		{
			return;
		}

		TableInfo table;
		PackedStats seat = new PackedStats();

		if (!seat.parse(command))
		{
			return;
		}

		//get table from hash table
		table = (TableInfo)tables.get(seat.rank);

		if (table != null)
		{
			//remove player seat
			if (seat.mode > -1 && seat.mode < 4)
			{
				//map seat id to player
				SeatInfo seatMap = (SeatInfo)seatCards.get(seat.score);

				if (seatMap != null)
				{
					//free seat
					table.seatIds[seat.mode] = 0;
				}
			}

			//refresh display
			refreshTableRow(seat.rank, true);
		}
	}

	public final void onSeatAdded(String command)
	{
		//add a table
		if (!ready)
		{
			return;
		}

		SeatInfo seatMap;
		TableInfo table;
		StatsRecord item = new StatsRecord();

		if (!item.parse(command))
		{
			return;
		}

		if (item.kind > -1 && item.kind < 4)
		{
			//create table
			table = new TableInfo();
			table.id = item.slot;
			table.minCredit = item.startTime;
			table.maxCredit = item.endTime;
			table.speed = item.rank;
			table.rank = item.tier;
			table.vipFlag = item.mode;
			table.status = item.status;
			table.state = item.priority;

			//reset disabled time
			for (Session session : (List<Session>)AppHelper.sessions)
			{
				if (session.sequence == item.slot)
				{
					session.createdAt = 0;
					break;
				}
			}

			//map seat id to player
			seatMap = (SeatInfo)seatCards.get(item.amount);

			if (seatMap != null)
			{
				//update seat position
				table.seatIds[item.kind] = seatMap.cardId;
			}

			//put table to hashtable
			tables.put(table.id, table);

			//add to session list
			refreshTableRow(table.id, true);
		}
	}

	public final void onSeatLeft(String command)
	{
		//remove a table
		if (!ready)
		{
			return;
		}

		LongRecord info = new LongRecord();

		if (!info.parse(command))
		{
			return;
		}

		tables.remove((int)info.stamp);

		//reset disabled time
		for (Session session : (List<Session>)AppHelper.sessions)
		{
			if (session.sequence == info.stamp)
			{
				session.createdAt = 0;
				break;
			}
		}

		//remove from session list
		refreshTableRow((int)info.stamp, true);
	}

	public final void onSeatFlag(String command)
	{
		//update table flag
		if (!ready)
		{
			return;
		}

		TableInfo table;
		HexRecord item = new HexRecord();

		if (!item.parseValue(command))
		{
			return;
		}

		//get table from hashtable
		table = (TableInfo)tables.get(item.code);

		if (table != null)
		{
			//update table info
			table.state = item.level;

			//refresh session list
			refreshTableRow(item.code, true);
		}
	}

	public final void onCardAdded(String command)
	{
		//add seat map id to player info
		if (!ready)
		{
			return;
		}

		SeatInfo seatMap;
		RecordSlot scoreInfo = new RecordSlot();

		if (!scoreInfo.parse(command))
		{
			return;
		}

		//add player to dictionary
		seatMap = new SeatInfo();
		seatMap.cardId = scoreInfo.slot;
		seatMap.cardKind = scoreInfo.elapsedTime;
		seatMap.cardIcon = AppHelper.toAvatarId(scoreInfo.count);
		seatMap.cardValue = scoreInfo.value2;
		seatMap.cardName = scoreInfo.label;
		seatCards.put(seatMap.cardId, seatMap);
	}

	public final void onCardRemoved(String command)
	{
		//remove player id from table map
		if (!ready)
		{
			return;
		}

		LongRecord info = new LongRecord();

		if (!info.parse(command))
		{
			return;
		}

		//remove seat map
		seatCards.remove((int)info.stamp);
	}

	public final void onSeatPoints(String command)
	{
		//update table info
		if (!ready)
		{
			return;
		}

		TableInfo table;
		IntStringRecord tableInfo = new IntStringRecord();

		if (!tableInfo.parse(command))
		{
			return;
		}

		//get table from hashtable
		table = (TableInfo)tables.get(tableInfo.code);

		if (table != null)
		{
			//update table info and add to session list
			table.ownerName = tableInfo.text;
			table.password = tableInfo.label;
			refreshTableRow(tableInfo.code, true);
		}
	}

	public final void onSeatReady(String command)
	{
		//table is ready
		if (!ready)
		{
			return;
		}

		TableInfo table;
		LongRecord scoreInfo = new LongRecord();

		if (!scoreInfo.parse(command))
		{
			return;
		}

		//get table from hashtable
		table = (TableInfo)tables.get((int)scoreInfo.stamp);

		if (table != null)
		{
			//set ready flag
			table.status = 1;
			refreshTableRow((int)scoreInfo.stamp, true);
		}
	}

	public final void onSeatStatus(String command)
	{
		//update table limit
		if (!ready)
		{
			return;
		}

		TableInfo table;
		MixedRecord tableInfo = new MixedRecord();

		if (!tableInfo.parse(command))
		{
			return;
		}

		//get table from dictionary
		table = (TableInfo)tables.get(tableInfo.count);

		if (table != null)
		{
			//update table info
			table.vipFlag = tableInfo.kind;
			table.minCredit = tableInfo.timestamp;
			table.maxCredit = tableInfo.size;
			table.speed = tableInfo.flags;
			table.rank = tableInfo.level;
			refreshTableRow(tableInfo.count, true);
		}
	}

	public final void refreshTableRow(int id, boolean refreshUI)
	{
		//add table to session list
		synchronized (sessionRows)
		{
			SessionRow row;
			TableInfo table = (TableInfo)tables.get(id);

			if (table != null)
			{
				if (table.status == 0)
				{
					for (Iterator e = sessionRows.iterator(); e.hasNext(); )
					{
						row = (SessionRow)e.next();

						if (row.id == id)
						{
							sessionRows.remove(row);
							break;
						}
					}
				}
				else
				{
					boolean found = false;
					row = null;
					
					for (Iterator e = sessionRows.iterator(); e.hasNext(); )
					{
						row = (SessionRow)e.next();
						if (row.id == id)
						{
							found = true;
							break;
						}
					}

					if (!found)
					{
						row = new SessionRow();
						sessionRows.add(row);
					}

					//set table info
					row.id = table.id;
					row.password = table.password;
					row.ownerName = table.ownerName;
					row.minCredit = table.minCredit;
					row.maxCredit = table.maxCredit;
					row.speed = table.speed;
					row.rank = table.rank;
					row.status = table.status;
					row.lockState = table.state;
					row.level = table.vipFlag;
					row.seatCount = 0;

					//map seat id to player info
					int seatCount = 0;
					SeatInfo seatMap;

					for (int i = 0; i < 4; i++)
					{
						if (table.seatIds[i] != 0)
						{
							//get player name
							seatMap = (SeatInfo)seatCards.get(table.seatIds[i]);

							if (seatMap == null)
							{
								continue;
							}

							row.seatNames[seatCount] = seatMap.cardName;
							row.seatIcons[seatCount] = seatMap.cardIcon;
							row.seatLevels[seatCount] = extractTableLevel(seatMap.cardValue);
							row.seatPoints[seatCount] = extractTableRank(seatMap.cardValue);
							++seatCount;
						}
					}

					//fill empty players
					row.seatCount = (byte)seatCount;

					for (int i = seatCount; i < 4; i++)
					{
						row.seatNames[i] = "";
						row.seatIcons[i] = 0;
						row.seatLevels[i] = 0;
						row.seatPoints[i] = 0;
					}
				}
			}
			else if (id != 0)
			{
				//remove from list
				for (Iterator e = sessionRows.iterator(); e.hasNext(); )
				{
					row = (SessionRow)e.next();

					if (row.id == id)
					{
						sessionRows.remove(row);
						break;
					}
				}
			}

			//move full tables to the end
			ArrayList joinables = new ArrayList();
			ArrayList joineds = new ArrayList();

			for (Iterator e = sessionRows.iterator(); e.hasNext(); )
			{
				row = (SessionRow)e.next();

				if (row.seatCount >= 4)
				{
					joineds.add(row);
				}
				else
				{
					joinables.add(row);
				}
			}

			sessionRows.clear();
			sessionRows.addAll(joinables);
			sessionRows.addAll(joineds);

			//show list or empty label
			if (sessionRows.isEmpty())
			{
				sessionList.setVisibility(View.GONE);

				synchronized (getGameLock())
				{
					TextSprite textSprite = (TextSprite)findChildByKey(0xC8A);

					if (textSprite != null)
					{
						textSprite.setVisible(true);

						if (!tables.isEmpty())
						{
							textSprite.setText(AppUtil.resources.getString(R.string.lobby_txt_full));
						}
						else
						{
							textSprite.setText(AppUtil.resources.getString(R.string.lobby_txt_empty));
						}
					}
				}
			}
			else
			{
				//hide empty label
				synchronized (getGameLock())
				{
					TextSprite textSprite = (TextSprite)findChildByKey(0xC8A);

					if (textSprite != null)
					{
						textSprite.setVisible(false);
					}
				}

				//show session list
				sessionList.setVisibility(View.VISIBLE);
			}

			//notify list dataset changed
			if (refreshUI)
			{
				sessionAdapter.notifyDataSetChanged();
			}
		}
	}

	public final void updateBalanceLabel()
	{
		//update player balance
		synchronized (getGameLock())
		{
			SceneNode node = findChildByKey(2131362177L);

			if (node != null)
			{
				TextSprite textSprite = (TextSprite)node.findChildByKey(0x4D3);

				if (textSprite != null)
				{
					textSprite.setText(String.valueOf(AppUtil.decodeLong(AppHelper.balance)));
				}
			}
		}
	}

	public final byte extractTableLevel(long num)
	{
		return (byte)((num & 0x1F0) >> 4);
	}

	public final byte extractTableRank(long num)
	{
		return (byte)((num & 0x1E00) >> 9);
	}

	public final Bitmap levelBitmapAt(int index)
	{
		Bitmap item;

		if (index < 21)
		{
			item = levelBitmaps[index];
		}
		else
		{
			item = levelBitmaps[0];
		}

		return item;
	}

	public final Bitmap rankIconAt(int index)
	{
		if (index >= 1 && index <= AppHelper.maxRoleId)
		{
			return rankIconBitmaps[index - 1];
		}
		else
		{
			return AppUtil.loadRawBitmap(R.mipmap.ic_launcher);
		}
	}

	public final Bitmap tableBitmapAt(int index)
	{
		Bitmap item;

		if (index < 7)
		{
			item = tableBitmaps[index];
		}
		else
		{
			item = tableBitmaps[6];
		}

		return item;
	}

	public final Bitmap chairBitmapAt(int index)
	{
		Bitmap item;

		if (index < 8)
		{
			item = chairBitmaps[index];
		}
		else
		{
			item = chairBitmaps[0];
		}

		return item;
	}

	public final void stopMessageThread()
	{
		//stop message thread
		if (messageThread != null)
		{
			messageThread.running = false;
		}

		List messages = AppHelper.initLanguage;

		synchronized (messages)
		{
			messages.notify();
		}
	}

	public void onIconLoaded(long tableId, final boolean useIcon, final byte[] iconData)
	{
		//replace player icon
		if (useIcon && iconData != null)
		{
			synchronized (getGameLock())
			{
				TexturedSprite iconSprite = (TexturedSprite)findChildByKey(2131362177L);

				if (iconSprite != null)
				{
					//remove existing sprite
					TexturedSprite sprite = (TexturedSprite)iconSprite.findChild("icon");

					if (sprite != null)
					{
						sprite.removeFromParent();
					}

					//add player icon
					sprite = new TexturedSprite(AppUtil.decodeBitmap(iconData));
					sprite.setAnchor(0.0F, 0.0F);
					sprite.setPosition(110, 8);
					sprite.setSize(50.0F, 50.0F);
					sprite.setName("icon");
					iconSprite.addChild(sprite);
				}
			}
		}
	}

	public static class TableIconLoader extends AsyncTask<Void, Void, byte[]>
	{
		public final WeakReference<LobbyScene> activityRef;

		public final long tableId;

		public final boolean withIcon;

		public TableIconLoader(LobbyScene activity, boolean icon, long tableIdParam)
		{
			super();
			activityRef = new WeakReference<LobbyScene>(activity);
			tableId = tableIdParam;
			withIcon = icon;
		}

		@Override
		public byte[] doInBackground(Void ... params)
		{
			//download icon data
			byte[] avatarData = null;

			try
			{
				avatarData = ServerApi.downloadData(tableId);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			return avatarData;
		}

		@Override
		public void onPostExecute(byte[] avatarData)
		{
			//refresh avatar ui with bitmap
			LobbyScene scene = activityRef.get();

			if (scene == null)
			{
				return;
			}

			scene.onIconLoaded(tableId, withIcon, avatarData);
		}
	}

	public static class SessionCloseTask extends AsyncTask<Void, Void, Void>
	{
		public final Connection session;

		public SessionCloseTask(Connection result)
		{
			super();
			session = result;
		}

		@Override
		public Void doInBackground(Void ... params)
		{
			if (session != null)
			{
				session.close(true);
			}

			return null;
		}
	}
}
