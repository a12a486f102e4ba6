package app.gfx;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.graphics.Typeface;

import java.util.ArrayList;

import app.debug.BitmapCache;
import app.debug.ImageMath;

public class TextSprite extends TexturedSprite{
	/**
	 * Text resized to fit into a bounding rectangle<br/>
	 * setText, setBounds, setTextSize, setTypeface etc trigger a layout update to be computed synchronously, avoiding processing during drawing
	 */
	public String text="";
	public int textColor=Color.BLACK;
	public float textSize=16;
	public boolean autoFit=false,shrinkToLines=false;
	public float minTextSize=16,maxTextSize=16;
	public Typeface typeface=Typeface.DEFAULT;
	public float letterSpacing=0;
	public float shadowRadius=0,shadowDx=0,shadowDy=0;
	public int shadowColor=0;
	public float outlineWidth=Float.NaN;
	public int padding=0;//outlineWidth * fontsize, force 0 if outlineWidth=NaN
	public int outlineColor=Color.WHITE;
	
	public PointF gradientStart=null,gradientEnd=null;
	public int gradientStartColor=Color.WHITE,gradientEndColor=Color.WHITE;
	public Shader outlineShader=null;//applied to outline
	public Paint paint=new Paint();
	public Shader fillShader=null;
	public FontMetrics fontMetrics=new FontMetrics();
	public RectF bounds3=new RectF();
	public float baseline=0;//distance from the top to the baseline
	public int lineSpacing=3;//extra space between 2 lines (font leading)
	//multiline text 
	public ArrayList<Integer> lineRanges=new ArrayList<Integer>();//list of startIndex, endIndex
	public boolean overflowed=false;//set if the lines did not all fit into the height

	public TextSprite() {
		this("");
	}
	public TextSprite(String text) {
		this(text, null);
	}

	public TextSprite(String text,RectF bounds) {
		super();
		setFillScreen(false);
		setOwnsBitmap(true);//bitmap is the rendered text, delete the bitmap on destroy()
		paint.setAntiAlias(true);
		paint.setDither(true);
		// Bounds are set before setText so the first layout already uses them.
		if(bounds!=null){bounds3.set(bounds);}//set initial width/height before layout
		setText(text);
	}	
		
	/**
	 * Draw the text onto a canvas, with the outline first if one is set
	 */
	public void drawText(Canvas c,Paint p){
		if(text==null || text.length()==0){return;}
		paint.set(p);
		paint.setTextSize(textSize);
		paint.setColor(textColor);
		paint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
		paint.setShader(fillShader);
		if(lineRanges.isEmpty()){
			int y=(int)(baseline+padding);
			// The stroke is drawn first so the fill covers its inner half. Width is padding, then
			// fill colour, shader and style are restored.
			if(!Float.isNaN(outlineWidth)){
				int savedColor=paint.getColor();
				paint.setColor(outlineColor);
				paint.setShader(outlineShader);
				paint.setStyle(Style.STROKE);
				paint.setStrokeWidth(padding);
				paint.setStrokeJoin(Join.ROUND);
				c.drawText(text, 0, text.length(), padding, y,paint);
				paint.setColor(savedColor);
				paint.setShader(fillShader);
				paint.setStyle(Style.FILL);
			}
			c.drawText(text, 0,text.length(), padding, y,paint);
		}else{//multiline
			int y=(int)(baseline+padding);
			// lineRanges holds start,end pairs, hence the step of 2.
			for(int i=0,n=lineRanges.size();i<n;i+=2){
				if(!Float.isNaN(outlineWidth)){
					int savedColor=paint.getColor();
					paint.setColor(outlineColor);
					paint.setShader(outlineShader);
					paint.setStyle(Style.STROKE);
					paint.setStrokeWidth(padding);
					paint.setStrokeJoin(Join.ROUND);
					c.drawText(text, lineRanges.get(i),lineRanges.get(i+1), padding, y,paint);
					paint.setColor(savedColor);
					paint.setShader(fillShader);
					paint.setStyle(Style.FILL);
				}				
				c.drawText(text, lineRanges.get(i),lineRanges.get(i+1), padding, y,paint);
				y+=(int)(fontMetrics.descent-fontMetrics.ascent)+padding*2+lineSpacing;
			}
		}
	}	
	
	@Override
	public String getDebugLabel() {
		return text;
	}
	@Override
	public boolean isTouchable() {
		return true;
	}
	public String getPlainText(){return text;}	
	public void setAutoFit(boolean value){setAutoFitLimits(value, 16);}
	/**
	 * Set minimum textsize limit for resizing
	 */
	public void setAutoFitLimits(boolean enable,float minSize){
		autoFit=enable;
		minTextSize=minSize;
		updateLayout();
	}
	/**
	 * Shrink the text size so that the wrapped lines fit into the bounding rectangle
	 */
	public void setShrinkToLines(boolean value){
		shrinkToLines=value;
	}	
	public void setShadow(float radius,float dx,float dy,int color){
		if(shadowRadius==radius&&shadowDx==dx&&shadowDy==dy&&shadowColor==color)return;
		shadowRadius=radius;
		shadowDx=dx;
		shadowDy=dy;
		shadowColor=color;
		updateLayout();
	}	
	public void setSize2(float w,float h){setBounds(new RectF(0,0,w,h));}	
	public void setBounds(RectF r){
		if(r!=null){
			bounds3.set(r);
			updateLayout();
		}
	}	
	public void setTypeface(Typeface t){
		if(t==typeface)return;
		typeface=t;
		updateLayout();
	}
	public void setTextSize(float size){
		textSize=size;
		// fitTextToBox starts shrinking from maxTextSize.
		maxTextSize=size;//max always = default		
		updateLayout();
	}	
    public static float baseTextRatio = Float.NaN;
    /**
     * Sets the text size as a fraction of the bounds height
     */
    public void setTextSizeByHeight(float height) {
        if (bounds3.height() == 0) {
            return;
        }
        if (Float.isNaN(baseTextRatio)) {
            //measure the device once
            baseTextRatio = 12f;
            paint.setTextSize(baseTextRatio);
            paint.getFontMetrics(fontMetrics);
            // This is text size per pixel of line height, measured with this paint's typeface. It
            // is static, so every instance reuses the first measurement. If 12 gave a 14px line
            // height, the ratio is about 0.857, and a 0.5 fraction of 100px bounds gives size
            // 42.9.
            baseTextRatio = baseTextRatio / (fontMetrics.descent - fontMetrics.ascent);
        }
        // setTextSize also resets maxTextSize and relayouts.
        setTextSize(bounds3.height() * height * baseTextRatio);
    }	
	public void setOutline(float width,int color){
		// Float.compare treats NaN as equal to NaN, so setting NaN again is a no-op; with == a NaN
		// width would never compare equal and would relayout every time.
		if(Float.compare(outlineWidth, width)!=0 || outlineColor!=color){
			outlineWidth=width;
			if(Float.isNaN(width)){
				padding=0;
			}
			outlineColor=color;
			updateLayout();
		}
	}	
	public void setText(String string) {
		if(string==null){string="";}
		string=string.trim().replace("\r", "");//a line might be "this is a longg stringggg\r"
		// Compared after trimming, so whitespace-only or '\r'-only changes do not relayout.
		if(string.equals(text)){return;}
		text=string;
		updateLayout();
	}	
	public void setTextColor(int c) {
		if(c==textColor){return;}
		textColor=c;
		updateLayout();
	}
	/**
	 * Recompute the paint configuration, line layout and size, then re-render if a renderer exists
	 */
	public final void updateLayout(){
//config that will be used for drawing
		paint.setTextSize(textSize);
		paint.setTypeface(typeface);
		paint.setLetterSpacing(letterSpacing);
		paint.setColor(textColor);
		if(shadowRadius!=0){
			paint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
		}
//set style before measuring
		paint.getFontMetrics(fontMetrics);
		// ascent is negative, so this is positive.
		baseline=-fontMetrics.ascent;//top padding
		lineSpacing=(int)fontMetrics.leading;
//reset multiline info
		if(bounds3.width()!=0&&bounds3.height()!=0){
			this.width=bounds3.width();
			this.height=bounds3.height();
			if(autoFit){
				fitTextToBox();
			}else{
				if(shrinkToLines){fitTextToHeight();}
				layoutLines();
			}			
		}else{//no bounds: size to the single line of text
			int txtWidth=(int)Math.ceil(paint.measureText(text, 0,text.length()));
			// Same padding rule as layoutLines: a NaN outlineWidth yields 0.
			padding=(int)(textSize*outlineWidth);
			this.width=(txtWidth+padding*2);
			this.height=(fontMetrics.descent-fontMetrics.ascent)+padding*2;
			lineRanges.clear();
			lineRanges.add(0);//line start
			lineRanges.add(text.length());//end
		}
		// Gradient points are fractions of the final size, so this runs after width and height are
		// known.
		if(gradientStart!=null&&gradientEnd!=null){
			outlineShader = new LinearGradient(
					width*gradientStart.x,height*gradientStart.y,width*gradientEnd.x,height*gradientEnd.y,
					gradientStartColor, gradientEndColor, TileMode.CLAMP
			);
		}
		markDirty();
		// Without a renderer only the layout is updated.
		if(GameHost.getRenderer()!=null)renderToBitmap();
	}
	/**
	 * Split the text into lines that fit the width, <br/>
	 * store each line's start and end index in lineRanges
	 */
	public final void layoutLines(){
		int size=text.length();
		int topPadding=(int)(fontMetrics.descent-fontMetrics.ascent);
		topPadding=topPadding+padding*2;//line height +pad at both ends
		int index=0;//points to the beginning of a new line
		lineRanges.clear();
		overflowed=false;
		float max=0,w=0,h=0;//h=total height, max=max width
		while(index<size){//parse all lines until end of string
			int count=paint.breakText(text,index, size, true,width,null);
			int newline=text.indexOf('\n', index);
			// A '\n' at or before the wrap point ends the line there. The next line starts after
			// it, so the '\n' is never drawn.
			if(newline>=0&&newline<=index+count){//line break before the wrap point, line ends there
				count=newline-index;
				newline+=1;//next line starts after the line break
			}else{//layout break
				newline=index+count;
			}
			// Casting NaN to int gives 0 in Java, so padding is 0 when outlineWidth is NaN. For
			// example, textSize 24 with outlineWidth 0.1 gives padding 2.
			padding=(int)(textSize*outlineWidth);
			w=padding*2+(int)Math.ceil(paint.measureText(text, index, index+count));
			if(w>max){max=w;}
			// The first line is always kept even if it is taller than the box, so lineRanges holds
			// at least one line for non-empty text.
			if(!(h+topPadding<height)&&!lineRanges.isEmpty()){//no room left for another line
				overflowed=true;
				break;
			}
			lineRanges.add(index);
			lineRanges.add(index+count);//s(start),e(end)
			h+=topPadding+lineSpacing;
			index=newline;
		}
		width=max;
		// h adds lineSpacing after every line, so one trailing spacing is removed here.
		height=h-lineSpacing;
	}
	/**
	 * Resize textsize to fit total available height
	 */
	public final void fitTextToHeight(){
		double lineWidth=bounds3.width();
		// The first tried size is textSize+0.5, then it steps down by 0.5 per pass.
		float size=textSize+1;
		// split drops trailing empty strings, so this counts line breaks between non-empty
		// content.
		int newlines=text.split("\n").length-1;
		do{
			size-=0.5f;
			paint.setTextSize(size);
			paint.getFontMetrics(fontMetrics);
			float boxHeight=bounds3.height();
			int maxLines=(int)Math.floor(boxHeight/((fontMetrics.descent-fontMetrics.ascent)+padding*2));
			//assume all line has same height
			for(int i=1;i<=maxLines;i++){
				// Estimate assuming the total width is spread evenly over the explicit lines plus
				// i wrapped rows.
				lineWidth=Math.ceil(paint.measureText(text,0,text.length())/(newlines+i));
				if(lineWidth<bounds3.width()){break;}
			}
		}while(size>minTextSize&&lineWidth>bounds3.width());
		textSize=size;
		baseline=-fontMetrics.ascent;
		lineSpacing=(int)fontMetrics.leading;
	}
	/**
	 * Shrink single-line text until it fits into the bounds
	 */
	public final void fitTextToBox(){
		float size=maxTextSize;
		while(true){
			paint.setTextSize(size);
			width=(int)Math.ceil(paint.measureText(text, 0,text.length()));
			padding=(int)(size*outlineWidth);
			width+=padding*2;
			paint.getFontMetrics(fontMetrics);
			baseline=-fontMetrics.ascent;//top padding
			lineSpacing=(int)fontMetrics.leading;
			height=(int)(fontMetrics.descent-fontMetrics.ascent)+padding*2;
			size-=0.5f;
			if(size<minTextSize)break;//exit
			if(!(width>bounds3.width()||height>bounds3.height())){break;}
		}
		// The size is decremented before the exit checks, so the last size actually measured is
		// size+0.5. With maxTextSize 16 and minTextSize 16, only 16 is measured, size drops to
		// 15.5, the loop exits and textSize stays 16.
		textSize=size+0.5f;//min= bigger size that fit to width+height
		lineRanges.clear();
		lineRanges.add(0);//line start
		lineRanges.add(text.length());//end
	}
	@Override
	public void setAnchor(float x, float y) {
		super.setAnchor(x, y);
		updateLayout();
	}	

	/**
	 * Render text to offscreen canvas->gl bitmap
	 */
	public final void renderToBitmap(){
		if(text.length()==0){return;}
		// Recycle, recreate and draw all happen under the host lock, so the bitmap is replaced as
		// one step.
		synchronized(GameHost.getLock()){
			recycleBitmap();
			// Texture dimensions are rounded up to powers of two, and the region below limits
			// sampling to the real size. For example, 100x30 gives a 128x32 bitmap.
			int iwidth=ImageMath.nextPowerOfTwo((int)getWidth());
			int iheight=ImageMath.nextPowerOfTwo((int)getHeight());
			mImage=Bitmap.createBitmap(iwidth, iheight,Config.ARGB_8888);
			// drawSelf skips drawing until state becomes 2.
			mState=1;//reset state to see update!
			android.graphics.Canvas c=new android.graphics.Canvas(mImage);
			setBounds(0, 0,(int)getWidth(), (int)getHeight());
			drawText(c, paint);
			BitmapCache.putLabel(mImage, String.format("KSpriteText( %s )", text));
		}
	}
	@Override
	public void drawSelf() {
		if(mImage==null||text.length()==0||mHandle==null||mHandle.textureId==0||mState!=2){return;}	
		GameHost.getRenderer().drawTexture(mHandle.textureId, this.mTextureCoords, mVertexCoords,clip,alphaFraction,combinedColorMatrix);
	}



}
