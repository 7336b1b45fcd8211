package org.melvevan.huipiao;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShellScratchTest extends AppTestBase {
    @Test
    public void ion() throws Exception {
        com.koushikdutta.async.future.Future<android.graphics.Bitmap> f = com.koushikdutta.ion.Ion.with(RuntimeEnvironment.getApplication()).load(server.baseUrl() + "art.php?c=2a6ebb&w=64&h=24").asBitmap();
        for (int i = 0; i < 100 && !f.isDone(); i++) { org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle(); Thread.sleep(50); }
        try { System.out.println("SCRATCH done=" + f.isDone() + " bmp=" + f.tryGet()); } catch (Throwable t) { t.printStackTrace(System.out); }
        if (f.isDone()) try { f.get(); } catch (Throwable t) { System.out.println("SCRATCH ex"); t.printStackTrace(System.out); }
    }
}
