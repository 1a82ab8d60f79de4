// Stand-in for the phone's GL driver (GL20 + GL10): accepts every call, reports shaders and programs
// as compiled and linked, hands out increasing object ids. Nothing is drawn.
package phone;

import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

public class StandInGL {
    private static int ids;

    public static Object create() {
        return Proxy.newProxyInstance(StandInGL.class.getClassLoader(), new Class<?>[]{GL20.class, GL10.class}, (p, m, a) -> {
            String n = m.getName();
            if ((n.equals("glGetShaderiv") || n.equals("glGetProgramiv")) && a[2] instanceof IntBuffer) {
                int what = (Integer) a[1];
                ((IntBuffer) a[2]).put(0, what == 0x8B81 || what == 0x8B82 ? 1 : 0);
                return null;
            }
            if (n.startsWith("glGen") || n.startsWith("glCreate")) return ++ids;
            if (n.equals("glGetString")) return "2.0";
            if (n.equals("glGetShaderInfoLog") || n.equals("glGetProgramInfoLog")) return "";
            Class<?> r = m.getReturnType();
            if (r == boolean.class) return false;
            if (r == int.class) return 0;
            if (r == float.class) return 0f;
            return null;
        });
    }
}
