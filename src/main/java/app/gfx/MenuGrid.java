/*
 * Keeps a list of buttons, each with a title label, lays them out in rows when show() runs, and
 * lets the user choose one by keys (with a movable cursor) or by touch. addItem() must come before
 * show(), since show() sizes the grid from rowHeight and places only the items already in the
 * list. The active flag is shared: show() sets it only after its action sequence ends, and
 * slideOut() clears it at once, so touches are ignored while the grid opens or closes. Closing
 * runs a slide, destroys the node and then calls closer.onClosed().
 */
package app.gfx;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.ArrayList;

import animation.Callback;
import animation.CallbackAction;
import animation.MoveByAction;
import animation.SequenceAction;

/**
 * Hold a collection of menu items, define touch events for interactions<br/>
 */
public class MenuGrid extends SceneNode{
	public ArrayList<Button2> items=new ArrayList<Button2>(6);
	public float rowHeight=0;
	public int columns=6;
	public boolean active=false;
	/**
	 * -1 means nothing is selected. A confirm key then returns false, while the first left or
	 * right press moves to the last or first item.
	 */
	public int selected=-1;//use to move back & forth
	public MenuCloser closer;
	
	public MenuGrid(MenuCloser closer,int width){
		super();
		this.closer=closer;
		setPosition(0, 0);
		setSize(width, 0);
	}
	public void addItem(String name,Bitmap img,Bitmap imgDown,Bitmap imgOff,Button2.ButtonListener listener){
		Button2 item=new Button2(new TexturedSprite(img),(imgDown!=null?new TexturedSprite(imgDown):null),(imgOff!=null?new TexturedSprite(imgOff):null));
		item.setListener(listener);		
		items.add(item);
		TextSprite title=new TextSprite(name);
		title.setTextColor(0xffffffff);
		title.setTextSize(24);
		// The shared key lets show() and onTouch() find the title among the button's children.
		title.setKey(Integer.MAX_VALUE);
		item.addChild(title);
		// rowHeight ends up as the tallest button-plus-title pair, so every row has the same
		// height.
		float h=item.getHeight()+title.getHeight();
		if(rowHeight<h){rowHeight=h;}
	}
	public void slideOut(){
		// Cleared before the slide starts, so onTouch() ignores input during the exit animation.
		active=false;
		ArrayList actions=new ArrayList(2);
		actions.add(new MoveByAction(0, -this.getHeight(),100));
		actions.add(new CallbackAction(
				new Callback(){
@Override
public void invoke(SceneNode node)
{
	node.destroy();					//actually remove gfx
	closer.onClosed();
}
				}
		));
		this.addComponent(new SequenceAction(actions));		
	}
	public boolean isShowing(){return active;}
	/**
	 * @param cursor is used to track selected item (movable)
	 */
	public boolean onKey(int key,TexturedSprite cursor){
		int size=items.size();
		if(size==0)return false;
		switch(key){
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_SPACE:
		case KeyEvent.KEYCODE_DPAD_CENTER:
			cursor.setVisible(false);
			if(selected==-1)return false;
			Button2 curr=items.get(selected);
			Button2.ButtonListener listener=curr.getListener();
			// Back closes the grid without firing the selected item's listener.
			if(key!=KeyEvent.KEYCODE_BACK && listener!=null)listener.onClick(curr);
			//do similar to touch & pointerup, unselect & close
			slideOut();
			return true;
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_A://move backward in list by one item, wrapping around
			// For example, with 4 items, selected 0 wraps to 3, and -1 also goes to 3.
			if(selected>0){selected--;}else{selected=size-1;}
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_D://move forward in list by one item, wrapping around
			if(selected<size-1){selected++;}else{selected=0;}
			break;
		default:
			return false;
		}
		if(selected>-1&&selected<size){
			Button2 item=items.get(selected);
			PointF p=new PointF();
			p.set(item.getPosition());
			// show() anchors items at their bottom centre, so the cursor sits half an item height
			// away from that point.
			float y=-item.getHeight()/2.0f;
			cursor.setPosition(p.x, p.y+y);
			cursor.setVisible(true);
			return true;
		}
		return false;
	}
	public void setColumns(int col){
		columns=col;
		if(columns<1){columns=1;}
	}
	public void show(){
		if(items.isEmpty())return;
		// This is the ceiling of size/columns: 7 items in 3 columns gives 1+6/3=3 rows.
		int rows=1+(int)((items.size()-1)/columns);
		int lastRow=rows-1;
		setSize(getWidth(), rows*rowHeight);
		Bitmap gray=Bitmap.createBitmap((int)getWidth(),(int)getHeight(),Bitmap.Config.ARGB_4444);
		Canvas canvas=new Canvas(gray);
		canvas.drawARGB(0xBF, 0x00, 0x00, 0x00);
		TexturedSprite bg=new TexturedSprite(gray);
		bg.setKey(Long.MAX_VALUE);
		bg.setOwnsBitmap(true);//destroy frees gray too
		addChild(bg);
		float x;
		int y=0;
		float rowWidth;
		// With 7 items in 3 columns, extra is 1, so the last row gets the full width and its
		// single item is centred.
		int extra=(items.size()%columns);
		for(int row=0;row<rows;row++){
			if(extra==0||row<lastRow){
				rowWidth=getWidth()/columns;
			}else{//last row
				rowWidth=getWidth()/extra;
			}
			x=rowWidth/2;
	
			
			for(int col=0;col<columns;col++){
				int indx=(row*columns+col);
				if(indx>=items.size()){break;}
				Button2 item=items.get(indx);
				item.setAnchor(0.5f,1);
				// Because of the bottom anchor, the item's bottom edge is placed at the bottom of
				// its row.
				item.setPosition(x, y+rowHeight);
				TextSprite title=(TextSprite)item.findChildByKey(Integer.MAX_VALUE);//assume 1 only
				if(title!=null){
					title.setAnchor(0.5f,1);
					title.setPosition(item.getWidth()/2, 0);
					title.addNewChild(0xffffffff);
					title.setAutoFit(true);
				}
				
				this.addChild(item);
				x+=rowWidth;
			}
			y+=rowHeight;
		}
		
		ArrayList actions=new ArrayList(2);
		// A zero-distance move that only delays. active turns true after it finishes.
		actions.add(new MoveByAction(0, 0,100));
		actions.add(new CallbackAction(
				new Callback(){
@Override
public void invoke(SceneNode node)
{active=true;
}
				}
		));
		addComponent(new SequenceAction(actions));		
	}
	@Override
	public boolean onTouch(float x, float y, int action) {
		// Returning true while inactive consumes touches during the open or close animation.
		if(!active)return true;
		boolean closeMenu=false;
		for(Button2 item:items){
			if(item==null)continue;
			if(item.onTouch(x, y, action)){//event applied to button but not its textchild
				closeMenu=true;
				break;
			}
			TextSprite txt=(TextSprite)item.findChildByKey(Integer.MAX_VALUE);
			// A hit on the title alone counts as a click on its button.
			if(txt!=null&&txt.onTouch(x,y,action)){
				item.performClick();
				closeMenu=true;
				break;
			}
		}
		// Any finger-up closes the grid, even one outside every item.
		if(action==MotionEvent.ACTION_UP){//exit without click->close
			closeMenu=true;
		}
		if(closeMenu){
			slideOut();
		}
		return true;
	}
	@Override
	public void dispose() {
		active=false;
		items.clear();//only clears the references
		super.dispose();
	}
}
