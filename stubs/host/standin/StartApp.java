// The host's part for the README's start command: does what the device and its launcher do when a user
// starts the app. Starts the web service stand-in on the port of the app's string resources, launches
// Main2Activity under Robolectric, reports a connected network as the system does, waits for today's quote,
// prints the texts on the screen and writes a picture of it to target/home-screen.png.
package standin;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivetor.bibledaily.Main2Activity;
import com.mivetor.bibledaily.R;
import com.sun.net.httpserver.HttpServer;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.domain_url)).getPort();
        HttpServer server = WebServiceStandIn.start(port);
        Device.proxyTo(server);
        try {
            Device.network(true);
            Main2Activity activity = Robolectric.buildActivity(Main2Activity.class).setup().get();
            TextView quote = activity.findViewById(R.id.txtQuoteText);
            assertTrue("today's quote did not come", Device.settle(() -> !quote.getText().toString().contains("No network found")));

            View screen = activity.getWindow().getDecorView();
            print(screen);
            Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(picture));
            try (OutputStream out = new FileOutputStream("target/home-screen.png")) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== picture of the screen: target/home-screen.png");
        } finally {
            server.stop(0);
        }
    }

    private static void print(View view) {
        if (view instanceof TextView && view.isShown()) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
