import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.ideaworks3d.marmalade.LoaderActivity;

class NTUtilities
{
  public int NTUtilitiesScreenDensity()
  {
    DisplayMetrics metrics = new DisplayMetrics();
    LoaderActivity.m_Activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
    return metrics.densityDpi; 
  }
  
  public int NTUtilitiesPPIx()
  {
    DisplayMetrics metrics = new DisplayMetrics();
    LoaderActivity.m_Activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
    // This is dpi in 24.8 fixed point (dpi × 256): 320.5 dpi gives 82048.
    return Math.round(metrics.xdpi * 256); 
  }
  
  public int NTUtilitiesPPIy()
  {
    DisplayMetrics metrics = new DisplayMetrics();
    LoaderActivity.m_Activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
    return Math.round(metrics.ydpi * 256); 
  }
  
  public void NTUtilitiesPreventSleep()
  {
    View view = LoaderActivity.m_Activity.getCurrentFocus();
    Log.e("NTUtilities","Preventing sleep");
    // This holds only while the focused view is on screen. getCurrentFocus returns null when no
    // view has focus, and then the window's own view holds the screen on.
    if (view == null) view = LoaderActivity.m_Activity.getWindow().getDecorView();
    view.setKeepScreenOn(true);
  }
  
  public void NTUtilitiesAllowSleep()
  {
    View view = LoaderActivity.m_Activity.getCurrentFocus();
    if (view == null) view = LoaderActivity.m_Activity.getWindow().getDecorView();
    view.setKeepScreenOn(false);
    Log.e("NTUtilities","Allowing sleep");
  }
}
