package tmpcheck;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import static org.junit.Assert.*;
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SmokeTest {
  @Test public void res() {
    assertEquals("FOS", org.robolectric.RuntimeEnvironment.getApplication().getString(com.valvatec.fos.R.string.app_name));
    org.robolectric.Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup();
  }
}
