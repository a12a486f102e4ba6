/*
 * Shows a grid of MenuItems in a view that fills its parent, and reports the picked item to a
 * MenuListener. attachTo and hide change the showing flag at once, but post the view changes to
 * the UI thread. Items can be picked by a click or by key presses through handleKey. Either way,
 * select hides the menu before the listener runs. The selection index in selected matches the
 * order of the grid's children, because attachTo adds cells in item order.
 */
package app.core;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvenex.itw.itwmj16.R;

import java.util.ArrayList;

/**
 * The Android popup menu: a grid of MenuItems at the bottom of the screen. Picking an item hides
 * the menu and reports the item to the listener.
 */
public class MenuView {

	public interface MenuListener {
		void onMenuItemSelected(MenuItem item);
	}

	public final Activity activity;
	public final MenuListener listener;
	public final View root;
	public final GridLayout grid;
	public ArrayList<MenuItem> items = new ArrayList<MenuItem>();
	/**
	 * Only the column count is passed to the grid; each row fills up as items are added.
	 */
	public int columns = 4;
	public int rows = 4;
	/**
	 * A value of -1 means no cell is selected; each attachTo resets it to -1.
	 */
	public int selected = -1;
	public boolean showing = false;

	public MenuView(Activity activity, MenuListener listener, LayoutInflater inflater) {
		this.activity = activity;
		this.listener = listener;
		root = inflater.inflate(R.layout.menuview, null);
		grid = (GridLayout) root.findViewById(R.id.menu_grid);
	}

	public boolean isShowing() {
		return showing;
	}

	public void setColumns(int columns) {
		this.columns = columns;
	}

	public void setRows(int rows) {
		this.rows = rows;
	}

	public void setItems(ArrayList<MenuItem> items) {
		this.items = items;
	}

	public void attachTo(final ViewGroup parent) {
		// These fields change on the calling thread, so isShowing is true before the view is
		// actually added.
		showing = true;
		selected = -1;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Removing the view from any earlier parent lets attachTo be called again without
				// hide; addView throws if the view still has a parent.
				if (root.getParent() != null) {
					((ViewGroup) root.getParent()).removeView(root);
				}
				// The grid is rebuilt from the current items on every attach, so a list given to
				// setItems appears the next time the menu is shown.
				grid.removeAllViews();
				grid.setColumnCount(columns);
				for (MenuItem item : items) {
					// Each column takes an equal share of the width.
					GridLayout.LayoutParams params = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED), GridLayout.spec(GridLayout.UNDEFINED, 1f));
					params.width = 0;
					grid.addView(createItemView(item), params);
				}
				parent.addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}
		});
	}

	public final View createItemView(final MenuItem item) {
		LinearLayout cell = new LinearLayout(activity);
		cell.setOrientation(LinearLayout.VERTICAL);
		cell.setGravity(Gravity.CENTER);
		ImageView icon = new ImageView(activity);
		// A StateListDrawable uses the first state that matches, so the pressed and selected
		// states are added before the catch-all empty state. With no pressedIcon, the cell shows
		// icon in every state.
		StateListDrawable states = new StateListDrawable();
		if (item.pressedIcon != null) {
			BitmapDrawable pressed = new BitmapDrawable(activity.getResources(), item.pressedIcon);
			states.addState(new int[] { android.R.attr.state_pressed }, pressed);
			states.addState(new int[] { android.R.attr.state_selected }, pressed);
		}
		if (item.icon != null) {
			states.addState(new int[0], new BitmapDrawable(activity.getResources(), item.icon));
		}
		icon.setImageDrawable(states);
		// The icon takes its pressed and selected state from its cell, so a touch or the selection
		// that handleKey sets on the cell changes the icon.
		icon.setDuplicateParentStateEnabled(true);
		cell.addView(icon);
		TextView label = new TextView(activity);
		label.setText(item.label);
		label.setTextColor(Color.WHITE);
		label.setGravity(Gravity.CENTER);
		cell.addView(label);
		cell.setClickable(true);
		cell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				select(item);
			}
		});
		return cell;
	}

	public final void select(MenuItem item) {
		// The menu is hidden before the listener runs, so a listener that opens the menu again
		// starts from a hidden menu.
		hide();
		if (listener != null) {
			listener.onMenuItemSelected(item);
		}
	}

	public void hide() {
		showing = false;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (root.getParent() != null) {
					((ViewGroup) root.getParent()).removeView(root);
				}
			}
		});
	}

	/**
	 * The arrow keys move the selection and Enter picks the selected item.
	 */
	public void handleKey(int keyCode) {
		int size = items.size();
		if (size == 0) {
			return;
		}
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_UP:
			// Moving back from no selection (-1) or from the first cell wraps to the last cell;
			// with 5 items, -1 becomes 4.
			selected = selected > 0 ? selected - 1 : size - 1;
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_DPAD_DOWN:
			// Moving forward from the last cell wraps to 0; from no selection (-1) it also lands
			// on 0.
			selected = selected < size - 1 ? selected + 1 : 0;
			break;
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_SPACE:
			// Enter with nothing selected does nothing.
			if (selected >= 0 && selected < size) {
				select(items.get(selected));
			}
			return;
		default:
			return;
		}
		// Only the selected cell is marked, so its icon shows the pressed bitmap while all other
		// cells show their normal one.
		for (int i = 0; i < grid.getChildCount(); i++) {
			grid.getChildAt(i).setSelected(i == selected);
		}
	}
}
