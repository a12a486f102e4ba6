/*
 * Draws each frame of the current scene and sets up the viewport and the three shader programs
 * used for drawing. onSurfaceCreated compiles and links the programs and stores their handles and
 * uniform and attribute locations in the shared TexturedDrawer. onSurfaceChanged fits the viewport
 * and orthographic projection to the design size. onDrawFrame, holding sceneLock, runs pending
 * work and draws the scene, the GameView frame, the overlay manager, the overlay scene and the FPS
 * HUD in that order. Between the overlays and the HUD, a pending capture rectangle is read back
 * with glReadPixels and handed to the current GameScene as a Bitmap.
 */
package app.gfx;

import static android.opengl.GLES20.*;

import android.graphics.Bitmap;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.Locale;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import animation.ActionManager;
import app.perf.Profiler;
import app.debug.BitmapCache;

public class SceneRenderer2 extends SceneRenderer
{
    public SceneRenderer2( int w, int h )
    {
        // Defaults keepAspectRatio to true.
        this(w,h,true);
    }

    public SceneRenderer2( int w, int h, boolean keepAspectRatio )
    {
        super(w,h,keepAspectRatio);
        // The drawer comes from GameHost and is cast to TexturedDrawer. onSurfaceCreated stores
        // every program handle and location on it, and onDrawFrame does nothing while it is null.
        program = (TexturedDrawer) GameHost.getRenderer();
    }

    @Override
    public void onDrawFrame(GL10 gl)
    {
        // The whole frame is drawn while holding sceneLock, so code that changes currentScene,
        // overlayScene or pendingCapture under the same lock waits until the frame is finished.
        synchronized (sceneLock)
        {
            // With no drawer or no scene the frame is skipped entirely, before the clear and
            // before any per-frame bookkeeping.
            if (program == null || currentScene == null) return;
            program.evictUnused();

            // Runs before the action tick and the draw, so whatever it changes appears in this
            // same frame.
            if (pendingAction != null)
            {
                pendingAction.run();
            }
            ActionManager.tick();
            Profiler.beginFrame();
            // Each node drawn in this method gets onStop() and then draw(); the overlay scene and
            // the HUD below use the same pair.
            currentScene.onStop();
            // Clears colour and depth, then resets the model matrix so the scene starts from an
            // identity transform.
            glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT);
            Matrix.setIdentityM( program.getModelMatrix(), 0 );
            currentScene.draw();

            // When GameView has nothing queued it is released; otherwise its frame is drawn on top
            // of the scene, after onFocusLost().
            if (GameView.isQueueEmpty())
            {
                GameView.release();
            }
            else
            {
                GameView.onFocusLost();
                GameView.drawFrame();
            }

            // The overlay manager follows the same pattern: it is released when idle and drawn
            // otherwise.
            if (OverlayManager.isIdle())
            {
                OverlayManager.release();
            }
            else
            {
                OverlayManager.drawOverlay();
            }

            // Drawn after both managers, so the overlay scene sits above everything except the
            // HUD.
            if (overlayScene != null)
            {
                overlayScene.onStop();
                overlayScene.draw();
            }

            // The capture runs after every overlay is drawn but before the FPS HUD, so the bitmap
            // contains the overlays and never the HUD text.
            if (pendingCapture != null)
            {
                // pendingCapture is in design units. Multiplying by the scale and adding the
                // viewport offset gives surface pixels, and adding 0.5 rounds: x = 10 with scale
                // 2.25 and viewport.x = 0 gives (int)(22.5 + 0.5) = 23.
                int screenX = (int)(pendingCapture.x * getScaleX() + viewport.x + 0.5f);
                int screenY = (int)(pendingCapture.y * getScaleY() + viewport.y + 0.5f);
                int screenW = (int)(pendingCapture.width * getScaleX() + 0.5f);
                int screenH = (int)(pendingCapture.height * getScaleY() + 0.5f);
                // Four bytes per pixel for GL_RGBA with GL_UNSIGNED_BYTE, so a 100 x 50 rectangle
                // needs 20,000 bytes.
                ByteBuffer buf = ByteBuffer.allocateDirect(screenW * screenH * 4);
                buf.order(ByteOrder.nativeOrder());
                glReadPixels(screenX, screenY, screenW, screenH, GL_RGBA, GL_UNSIGNED_BYTE, buf);
                int pixels[] = new int[screenW * screenH];
                // Each int holds one pixel's four bytes in native byte order.
                buf.asIntBuffer().get(pixels);
                Bitmap b;
                if (swapRedBlue)
                {
                    for (int i = 0; i < pixels.length; i++)
                    {
                        int p = pixels[i];
                        // Exchanges bits 16 to 23 with bits 0 to 7 and keeps alpha and green, so
                        // 0x80FF0010 becomes 0x801000FF. The >> 16 cannot smear a sign bit because
                        // the mask has already cleared the top byte.
                        p = (p & 0xff00ff00) | ((p & 0x00ff0000) >> 16) | ((p & 0x000000ff) << 16);   //alpha,blue,green,red -> alpha,red,green,blue
                        pixels[i] = p;
                    }
                    b = Bitmap.createBitmap(screenW, screenH, Bitmap.Config.ARGB_8888);
                    // An offset at the last row with a negative stride flips the image vertically,
                    // because glReadPixels returns rows bottom-up. With screenW = 4 and screenH =
                    // 3, the first bitmap row is read from index 8.
                    b.setPixels(pixels, pixels.length - screenW, -screenW, 0, 0, screenW, screenH);
                }
                else
                {
                    // In this branch the ints go into an RGB_565 bitmap without the swap, so red
                    // and blue come out exchanged and are corrected in 16-bit form below; this
                    // format drops alpha.
                    b = Bitmap.createBitmap(screenW, screenH, Bitmap.Config.RGB_565);
                    b.setPixels(pixels, pixels.length - screenW, -screenW, 0, 0, screenW, screenH);
                    short[] r = new short[screenW * screenH];
                    ShortBuffer sb = ShortBuffer.wrap(r);
                    // copyPixelsToBuffer writes the bitmap's raw 565 values, one short per pixel,
                    // which is why r has exactly screenW * screenH entries.
                    b.copyPixelsToBuffer(sb);
                    for (int i = 0; i < r.length; i++)
                    {
                        int p = r[i];
                        // Moves the 5-bit field at bits 11 to 15 down to bits 0 to 4 and the
                        // reverse, keeping green's 6 bits, so 0xF800 becomes 0x001F. Masking with
                        // int constants discards the sign extension from the short, and the cast
                        // back keeps the low 16 bits.
                        p = (p & 0x07e0) | ((p & 0x1f) << 11) | ((p & 0xf800) >> 11);   //red,green,blue -> blue,green,red
                        r[i] = (short) p;
                    }
                    // The copy out leaves the buffer position at the end; rewinding lets
                    // copyPixelsFromBuffer read from the first pixel.
                    sb.rewind();
                    b.copyPixelsFromBuffer(sb);
                }
                // Only a GameScene receives the bitmap; for other scene types the capture is still
                // read and then dropped. Clearing pendingCapture afterwards makes each request
                // produce one capture.
                if (currentScene instanceof GameScene)
                {
                    ((GameScene) currentScene).onScreenshot(b);
                }
                pendingCapture = null;
            }

            // Counts the frames drawn while showFps is on. Once at least 1000 ms have passed since
            // the last update, fps takes the count and the HUD text is rebuilt, so the text
            // changes about once a second while the HUD is drawn every frame. For example, 58
            // frames in a 1016 ms window shows FPS:58.
            if (showFps)
            {
                long time = System.currentTimeMillis();
                if (time - lastFpsTime >= 1000)
                {
                    lastFpsTime = time;
                    fps = frameCount;
                    frameCount = 0;
                    if (hud != null)
                    {
                        // Lists the frame rate, the current scene's node count, running actions,
                        // the particle count and two BitmapCache sizes; Locale.US keeps the digits
                        // ASCII in every locale.
                        hud.setText(String.format(Locale.US, "FPS:%d\nObj:%d\nAct:%d\nPtc:%d\nBmp:%d/%d",fps,currentScene.countNodes(),ActionManager.runningCount(),Profiler.getParticleCount(),BitmapCache.getLastSize(),BitmapCache.getSize()));
                    }
                }
                if (hud != null)
                {
                    hud.onStop();
                    hud.draw();
                }
                // Incremented after the time check, so the frame that triggers an update counts
                // toward the next window.
                frameCount++;
            }
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height)
    {
        surfaceWidth = width;
        surfaceHeight = height;
        // With keepAspect set, the viewport is the whole surface and the design area is stretched
        // over it; otherwise the branch below letterboxes.
        if (keepAspect)
        {
            viewport.width = width;
            viewport.height = height;
        }
        else
        {
            // fit the design size into the surface, centred, keeping its proportions
            viewport.height = width * designHeight / designWidth;
            // Tries a width-limited fit first. For a 480 x 800 design on a 1080 x 1920 surface the
            // height would be 1080 * 800 / 480 = 1800, which fits, so the viewport is 1080 x 1800.
            // On a 1080 x 1700 surface 1800 is too tall, so the height becomes 1700 and the width
            // 1700 * 480 / 800 = 1020.
            if (viewport.height <= height)
            {
                viewport.width = width;
            }
            else
            {
                viewport.width = height * designWidth / designHeight;
                viewport.height = height;
            }
        }
        // Centres the viewport: in the first example y = (1920 - 1800) / 2 = 60 and x = 0. The
        // capture code and the layout margins below use these same offsets.
        viewport.x = (width-viewport.width)/2;
        viewport.y = (height-viewport.height)/2;
        glViewport((int) viewport.x, (int) viewport.y, (int) viewport.width, (int) viewport.height);

        // The scale passed on is surface size over design size in float, not viewport size over
        // design size; a 1080-wide surface with a 480-wide design gives 2.25.
        program.setScale((float)surfaceWidth/designWidth,(float)surfaceHeight/designHeight);
        Matrix.setIdentityM( program.getProjectionMatrix(), 0 );
        // Maps design units onto the viewport with y growing upward from the bottom edge and depth
        // from -2048 to 2048, matching the bottom-up origin that glReadPixels uses.
        Matrix.orthoM( program.getProjectionMatrix(), 0, 0, designWidth, 0, designHeight, -2048, 2048 );

        // Moves and resizes the view layer to the same rectangle as the GL viewport, so views
        // placed in it line up with the rendered design area. Existing layout params are reused
        // when present.
        if (rootLayout != null)
        {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rootLayout.getLayoutParams();
            if (params == null)
            {
                params = new FrameLayout.LayoutParams((int) viewport.width, (int) viewport.height, Gravity.LEFT | Gravity.TOP);
            }
            else
            {
                params.width = (int) viewport.width;
                params.height = (int) viewport.height;
                params.gravity = Gravity.LEFT | Gravity.TOP;
            }
            params.leftMargin = (int)viewport.x;
            params.topMargin = (int)viewport.y;
            final FrameLayout.LayoutParams layoutParams = params;
            // setLayoutParams is posted to the main looper because Android views may only be
            // changed on the UI thread, and this renderer callback runs on the GL thread.
            new Handler(Looper.getMainLooper()).post(new Runnable()
            {
                @Override
                public void run()
                {
                    rootLayout.setLayoutParams(layoutParams);
                }
            });
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
        // Searches the GL_EXTENSIONS string for GL_OES_texture_npot and passes the result to
        // setPaused.
        String vendor = gl.glGetString(GL10.GL_EXTENSIONS);
        program.setPaused(vendor.indexOf("GL_OES_texture_npot") != -1);

        glClearColor( 0.0f, 0.0f, 0.0f, 1.0f );

        // Vertex shader shared by both textured-quad programs: it passes the texture coordinate
        // through and transforms the position by uMVPMatrix.
        String[] vtxShaderInfo1 =
                {
                        "uniform mat4     uMVPMatrix;                 \n"
                                + "attribute vec4   aPosition;                  \n"
                                + "attribute vec2   aTexcoord;                  \n"
                                + "varying vec2     vTexcoord;                  \n"
                                + "                                             \n"
                                + "void main()                                  \n"
                                + "{                                            \n"
                                + "    vTexcoord = aTexcoord;                   \n"
                                + "    gl_Position = uMVPMatrix * aPosition;    \n"
                                + "}                                            \n"

                };
        // Plain fragment shader: it samples the texture and scales all four channels by uOpacity,
        // so an opacity of 0.5 halves both colour and alpha.
        String[] frgShaderInfo1 =
                {
                        "precision highp float;                               \n"
                                + "varying vec2           vTexcoord;                    \n"
                                + "uniform lowp sampler2D uTexture;                     \n"
                                + "uniform lowp float     uOpacity;                     \n"
                                + "                                                     \n"
                                + "void main()                                          \n"
                                + "{                                                    \n"
                                + "    gl_FragColor = texture2D( uTexture, vTexcoord ); \n"
                                + "    gl_FragColor = gl_FragColor * uOpacity;          \n"
                                + "}                                                    \n"

                };
        // Colour-matrix fragment shader. uColorMatrix is a 4 x 5 row-major matrix: each output
        // channel is a weighted sum of R, G, B and A plus an offset, then scaled by uOpacity. The
        // identity has 1 at indices 0, 6, 12 and 18 and 0 elsewhere; setting index 4 to 0.2 adds
        // 0.2 to red.
        String[] frgShaderInfo2 =
                {
                        "precision highp float;                                                                                                                       \n"
                                + "varying vec2           vTexcoord;                                                                                                            \n"
                                + "uniform lowp sampler2D uTexture;                                                                                                             \n"
                                + "uniform lowp float     uOpacity;                                                                                                             \n"
                                + "uniform lowp float     uColorMatrix[20];                                                                                                     \n"
                                + "                                                                                                                                             \n"
                                + "void main()                                                                                                                                  \n"
                                + "{                                                                                                                                            \n"
                                + "    vec4 src = texture2D( uTexture, vTexcoord );                                                                                             \n"
                                + "    float R = src.r;                                                                                                                         \n"
                                + "    float G = src.g;                                                                                                                         \n"
                                + "    float B = src.b;                                                                                                                         \n"
                                + "    float A = src.a;                                                                                                                         \n"
                                + "    gl_FragColor.r = ( uColorMatrix[0]*R + uColorMatrix[1]*G + uColorMatrix[2]*B + uColorMatrix[3]*A + uColorMatrix[4] ) * uOpacity;         \n"
                                + "    gl_FragColor.g = ( uColorMatrix[5]*R + uColorMatrix[6]*G + uColorMatrix[7]*B + uColorMatrix[8]*A + uColorMatrix[9] ) * uOpacity;         \n"
                                + "    gl_FragColor.b = ( uColorMatrix[10]*R + uColorMatrix[11]*G + uColorMatrix[12]*B + uColorMatrix[13]*A + uColorMatrix[14] ) * uOpacity;    \n"
                                + "    gl_FragColor.a = ( uColorMatrix[15]*R + uColorMatrix[16]*G + uColorMatrix[17]*B + uColorMatrix[18]*A + uColorMatrix[19] ) * uOpacity;    \n"
                                + "}                                                                                                                                            \n"
                };
        // Point-sprite vertex shader: each vertex is one particle with a 2D position, a spin
        // angle, a point size in pixels and a colour. It builds a rotation matrix from aSpin once
        // per vertex and passes it to the fragment shader as four vec4 varyings.
        String[] vtxShaderInfo2 =
                {
                        "uniform mat4    uMVPMatrix;                                      \n"
                                + "attribute vec2  aPosition;                                       \n"
                                + "attribute float aSpin;                                           \n"
                                + "attribute float aSize;                                           \n"
                                + "attribute vec4  aColor;                                          \n"
                                + "varying vec4    vColor;                                          \n"
                                + "varying vec4    vTexMat[4];                                      \n"
                                + "                                                                 \n"
                                + "void main()                                                      \n"
                                + "{                                                                \n"
                                + "    vColor = aColor;                                             \n"
                                + "    vTexMat[0] = vec4( cos(aSpin), sin(aSpin), 0.0, 0.0 );       \n"
                                + "    vTexMat[1] = vec4( -sin(aSpin), cos(aSpin), 0.0, 0.0 );      \n"
                                + "    vTexMat[2] = vec4( 0.0, 0.0, 1.0, 0.0 );                     \n"
                                + "    vTexMat[3] = vec4( 0.0, 0.0, 0.0, 1.0 );                     \n"
                                + "    gl_Position = uMVPMatrix * vec4( aPosition, 0.0, 1.0 );      \n"
                                + "    gl_PointSize = aSize;                                        \n"
                                + "}                                                                \n"
                };
        // Point-sprite fragment shader. gl_PointCoord is shifted so the sprite centre is the
        // origin, rotated by the spin matrix and shifted back, so the texture turns around its
        // centre; the sample is then tinted by the vertex colour. A spin of 0 leaves the
        // coordinate unchanged.
        String[] frgShaderInfo3 =
                {
                        "precision mediump float;                                                                                                      \n"
                                + "uniform sampler2D uTexture;                                                                                                   \n"
                                + "varying vec4      vColor;                                                                                                     \n"
                                + "varying vec4      vTexMat[4];                                                                                                 \n"
                                + "                                                                                                                              \n"
                                + "void main()                                                                                                                   \n"
                                + "{                                                                                                                             \n"
                                + "    mat4 spin = mat4( vTexMat[0], vTexMat[1], vTexMat[2], vTexMat[3] );                                                       \n"
                                + "    gl_FragColor = (vColor) * texture2D( uTexture, (spin * vec4( gl_PointCoord - vec2(0.5), 0.0, 1.0 )).xy + vec2( 0.5 ) );   \n"
                                + "}                                                                                                                             \n"
                };

        // Every compile reuses this one slot; after a failure it holds that shader's info log, and
        // the thrown message also carries glGetError().
        String[] compilationInfo = new String[1];
        int vtxShader1 = compileShader(GL_VERTEX_SHADER, vtxShaderInfo1[0], compilationInfo);
        if (vtxShader1 < 0) throw new RuntimeException(String.format(Locale.US,"Error compiling vtxShader1: [%d] %s", glGetError(),compilationInfo[0]));
        int frgShader1 = compileShader(GL_FRAGMENT_SHADER, frgShaderInfo1[0], compilationInfo);
        if (frgShader1 < 0) throw new RuntimeException(String.format(Locale.US,"Error compiling frgShader1: [%d] %s", glGetError(),compilationInfo[0]));
        int frgShader2 = compileShader(GL_FRAGMENT_SHADER, frgShaderInfo2[0], compilationInfo);
        if (frgShader2 < 0) throw new RuntimeException(String.format(Locale.US,"Error compiling frgShader2: [%d] %s", glGetError(),compilationInfo[0]));
        int vtxShader2 = compileShader(GL_VERTEX_SHADER, vtxShaderInfo2[0], compilationInfo);
        if (vtxShader2 < 0) throw new RuntimeException(String.format(Locale.US,"Error compiling vtxShaderParticle: [%d] %s", glGetError(),compilationInfo[0]));
        int frgShader3 = compileShader(GL_FRAGMENT_SHADER, frgShaderInfo3[0], compilationInfo);
        if (frgShader3 < 0) throw new RuntimeException(String.format(Locale.US,"Error compiling frgShaderParticle: [%d] %s", glGetError(),compilationInfo[0]));

        // The plain program pairs the shared vertex shader with the plain fragment shader.
        // Attribute slots are bound before glLinkProgram because bindings only take effect at link
        // time; this fixes aPosition at 0 and aTexcoord at 1.
        int plainProgram = glCreateProgram();
        if (plainProgram != 0)
        {
            glAttachShader(plainProgram,vtxShader1);
            glAttachShader(plainProgram,frgShader1);
            glBindAttribLocation(plainProgram, 0, "aPosition");
            glBindAttribLocation(plainProgram, 1, "aTexcoord");
            glLinkProgram(plainProgram);
            int[] status = new int[1];
            glGetProgramiv(plainProgram,GL_LINK_STATUS,status,0);
            if (status[0] == GL_FALSE)
            {
                glDeleteProgram(plainProgram);
                plainProgram = 0;
            }
        }
        // A create or link failure throws here, before anything has been stored on the drawer.
        if (plainProgram == 0) throw new RuntimeException("Error creating program1!");
        program.setPlainProgram(plainProgram);
        program.useProgram(plainProgram);
        program.setPlainMvpLoc(glGetUniformLocation( plainProgram, "uMVPMatrix" ));
        program.setPlainSamplerLoc(glGetUniformLocation(plainProgram,"uTexture"));
        program.setPlainAlphaLoc(glGetUniformLocation(plainProgram,"uOpacity"));
        program.setPlainTexAttr(glGetAttribLocation( plainProgram, "aPosition" ));
        program.setPlainPosAttr(glGetAttribLocation( plainProgram, "aTexcoord" ));

        // The colour-matrix program uses the same vertex shader and attribute slots as the plain
        // program, so one vertex data layout serves both.
        int colorProgram = glCreateProgram();
        if (colorProgram != 0)
        {
            glAttachShader(colorProgram,vtxShader1);
            glAttachShader(colorProgram,frgShader2);
            glBindAttribLocation(colorProgram, 0, "aPosition");
            glBindAttribLocation(colorProgram, 1, "aTexcoord");
            glLinkProgram(colorProgram);
            int[] status = new int[1];
            glGetProgramiv(colorProgram,GL_LINK_STATUS,status,0);
            if (status[0] == GL_FALSE)
            {
                glDeleteProgram(colorProgram);
                colorProgram = 0;
            }
        }
        if (colorProgram == 0)
        {
            // Unlike the first failure, this one happens after the plain program was handed to the
            // drawer, so deletePrograms is called before throwing.
            program.deletePrograms();
            throw new RuntimeException("Error creating program2!");
        }
        program.setColorProgram(colorProgram);
        program.useProgram(colorProgram);
        program.setColorMvpLoc(glGetUniformLocation( colorProgram, "uMVPMatrix" ));
        program.setColorSamplerLoc(glGetUniformLocation(colorProgram,"uTexture"));
        program.setColorAlphaLoc(glGetUniformLocation(colorProgram,"uOpacity"));
        program.setColorMatrixLoc(glGetUniformLocation(colorProgram,"uColorMatrix"));
        program.setColorTexAttr(glGetAttribLocation(colorProgram, "aPosition"));
        program.setColorPosAttr(glGetAttribLocation(colorProgram, "aTexcoord"));

        // The particle program uses the point-sprite shaders with four attribute slots: aPosition
        // at 0, aSpin at 1, aSize at 2 and aColor at 3.
        int maskProgram = glCreateProgram();
        if (maskProgram != 0)
        {
            glAttachShader(maskProgram,vtxShader2);
            glAttachShader(maskProgram,frgShader3);
            glBindAttribLocation(maskProgram, 0, "aPosition");
            glBindAttribLocation(maskProgram, 1, "aSpin");
            glBindAttribLocation(maskProgram, 2, "aSize");
            glBindAttribLocation(maskProgram, 3, "aColor");
            glLinkProgram(maskProgram);
            int[] status = new int[1];
            glGetProgramiv(maskProgram,GL_LINK_STATUS,status,0);
            if (status[0] == GL_FALSE)
            {
                glDeleteProgram(maskProgram);
                maskProgram = 0;
            }
        }
        if (maskProgram == 0)
        {
            program.deletePrograms();
            throw new RuntimeException("Error creating program3!");
        }
        program.setMaskProgram(maskProgram);
        program.useProgram(maskProgram);
        program.setMaskMvpLoc(glGetUniformLocation( maskProgram, "uMVPMatrix" ));
        program.setMaskSamplerLoc(glGetUniformLocation(maskProgram,"uTexture"));
        program.setMaskPosAttr(glGetAttribLocation(maskProgram, "aPosition"));
        program.setMaskTexAttr(glGetAttribLocation(maskProgram, "aSpin"));
        program.setMaskAlphaLoc(glGetAttribLocation(maskProgram, "aSize"));
        program.setActiveMaskSlot(glGetAttribLocation(maskProgram, "aColor"));

        // Starts the drawer's temporary matrix as identity.
        Matrix.setIdentityM( program.getTempMatrix(), 0 );
    }

    // Returns the shader handle, or -1 on failure (with the info log in compilationInfo[0]).
    public final int compileShader(int type, String shaderCode, String[] compilationInfo)
    {
        // glCreateShader returns 0 on failure; that case returns -1 without writing
        // compilationInfo[0].
        int shader = glCreateShader(type);
        if (shader == 0) return -1;
        glShaderSource(shader, shaderCode);
        glCompileShader(shader);
        int[] status = new int[1];
        glGetShaderiv( shader, GL_COMPILE_STATUS, status, 0 );
        if (status[0] == GL_FALSE)
        {
            // The log is read before the shader is deleted, because it belongs to the shader
            // object.
            compilationInfo[0] = glGetShaderInfoLog( shader );
            glDeleteShader( shader );
            shader = -1;
        }
        return shader;
    }

    /**
     * Set in the constructor from GameHost. onSurfaceCreated writes every program handle and
     * location into it, and the other callbacks draw through it.
     */
    public TexturedDrawer program = null;
}
