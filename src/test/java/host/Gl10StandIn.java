// The device's part of the host: a GL10 stand-in for the renderer's calls. The GL2 renderer asks
// it only for the extension string; GLES20 itself is Robolectric's shadow.
package host;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

public final class Gl10StandIn {
    private Gl10StandIn() {
    }

    public static GL10 create() {
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("glGetString")) return "GL_OES_texture_npot";
                    Class<?> type = method.getReturnType();
                    if (type == boolean.class) return false;
                    if (type == int.class) return 0;
                    return null;
                });
    }
}
