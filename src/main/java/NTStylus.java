/*
 * Forwards S Pen, eraser, finger and hover input from one Android view to native code.
 * NTStylusInitialise registers touch and hover listeners with SPenEventLibrary on the view that
 * has focus at that moment. Each listener tags the event with an input type and passes it to
 * handleEvent. handleEvent maps the Android motion action to this class's action codes and calls
 * native_stylusCallback once for each pointer it reports. Pen button presses skip handleEvent and
 * send fixed values instead.
 */
import android.view.MotionEvent;
import android.view.View;

import com.ideaworks3d.marmalade.LoaderActivity;
import com.samsung.spen.lib.input.SPenEventLibrary;
import com.samsung.spensdk.applistener.SPenHoverListener;
import com.samsung.spensdk.applistener.SPenTouchListener;

// Class definition.
class NTStylus
{
   // Private jni functions.
   private static native void native_stylusCallback(int id, int eventType, int action, float x, float y);

   // Private data.
   private static final String TAG = "NTStylus"; // Tag name for
   // debugging.

   private View mView;
   /**
    * Holds the focused view from NTStylusInitialise. Later focus changes are not followed, so
    * input on other views is not reported.
    */
   private SPenEventLibrary mSPenEventLibrary;

   // Values for Inputtype, passed to native_stylusCallback as eventType.
   private static final int NTSTYLUS_EVENTTYPE_FINGER = 0;
   private static final int NTSTYLUS_EVENTTYPE_PEN = 1;
   private static final int NTSTYLUS_EVENTTYPE_ERASER = 2;
   private static final int NTSTYLUS_EVENTTYPE_BUTTON = 3;
   private static final int NTSTYLUS_EVENTTYPE_HOVER = 4;

   // Values for Direction.
   private static final int NTSTYLUS_ACTION_TOUCHUP = 0;
   private static final int NTSTYLUS_ACTION_TOUCHDOWN = 1;
   private static final int NTSTYLUS_ACTION_TOUCHMOVE = 2;
   private static final int NTSTYLUS_ACTION_TOUCHCANCEL = 3;
   private static final int NTSTYLUS_ACTION_HOVER_ENTER = 4;
   private static final int NTSTYLUS_ACTION_HOVER_EXIT = 5;
   private static final int NTSTYLUS_ACTION_HOVER_MOVE = 6;


   /**
    * Returns true for every event, and the boolean listener methods pass that value back
    * unchanged. An action not listed below sends no callback.
    */
   private boolean handleEvent(int eventtype, MotionEvent event)
   {
      // getActionMasked removes the pointer index bits, so a second finger's down event compares
      // equal to ACTION_POINTER_DOWN.
      int action = event.getActionMasked();
      int pointerindex = 0;
      switch (action)
      {
         case MotionEvent.ACTION_DOWN:
         case MotionEvent.ACTION_UP:
         case MotionEvent.ACTION_CANCEL:
                pointerindex = 0;
                break;
         // For a secondary pointer, the action index picks the pointer that changed. For example,
         // when a second finger lands, the index is 1, so that finger's id and position are sent
         // rather than the first finger's.
         case MotionEvent.ACTION_POINTER_DOWN:
         case MotionEvent.ACTION_POINTER_UP:
                pointerindex = event.getActionIndex();
                break;
         case MotionEvent.ACTION_MOVE:
                pointerindex = 0;
                break;
      }
      // Hover actions are not listed in the switch above, so they keep pointer index 0.
      int id = event.getPointerId(pointerindex);
      switch (action)
      {
         case MotionEvent.ACTION_CANCEL:
         {
            // A cancel sends one callback with the first pointer's position, even when several
            // pointers are down.
            native_stylusCallback(id, eventtype, NTSTYLUS_ACTION_TOUCHCANCEL, event.getX(),event.getY());
            break;
         }
         case MotionEvent.ACTION_DOWN: 
         case MotionEvent.ACTION_POINTER_DOWN:
         {
            native_stylusCallback(id, eventtype, NTSTYLUS_ACTION_TOUCHDOWN, event.getX(pointerindex),event.getY(pointerindex));
            break;
         }
         case MotionEvent.ACTION_UP: 
         case MotionEvent.ACTION_POINTER_UP:
         {
            native_stylusCallback(id, eventtype, NTSTYLUS_ACTION_TOUCHUP, event.getX(pointerindex),event.getY(pointerindex));
            break;
         }
         case MotionEvent.ACTION_HOVER_ENTER:
         {
            native_stylusCallback(id, eventtype, NTSTYLUS_ACTION_HOVER_ENTER, event.getX(),event.getY());
            break;
         }
         case MotionEvent.ACTION_HOVER_EXIT:
         {
            native_stylusCallback(id, eventtype, NTSTYLUS_ACTION_HOVER_EXIT, event.getX(), event.getY());
            break;
         }
         case MotionEvent.ACTION_HOVER_MOVE:
         {
            native_stylusCallback(id, eventtype, NTSTYLUS_ACTION_HOVER_MOVE, event.getX(),event.getY());
            break;
         }
         // One move event can cover every active pointer, so one callback is sent per pointer,
         // each with its own id. Only the latest position of each pointer is read; the event's
         // history samples are not.
         case MotionEvent.ACTION_MOVE:
         {
            int pointerCount = event.getPointerCount();
            for (int i = 0; i < pointerCount; ++i)
            {
               id = event.getPointerId(i);
               native_stylusCallback(id, eventtype, NTSTYLUS_ACTION_TOUCHMOVE, event.getX(i),event.getY(i));
            }
            break;
         }  
      }
      
      return true;
   }
   
   // Set up for stylus input.
   public void NTStylusInitialise()
   {
      mView = LoaderActivity.m_Activity.getCurrentFocus();
      mSPenEventLibrary = new SPenEventLibrary();

      // Listen to touch events.
      mSPenEventLibrary.setSPenTouchListener(mView, new SPenTouchListener()
      {
         public boolean onTouchFinger(View view, MotionEvent event)
         {
            return handleEvent(NTSTYLUS_EVENTTYPE_FINGER, event);
         }
         
         public boolean onTouchPen(View view, MotionEvent event)
         {
            return handleEvent(NTSTYLUS_EVENTTYPE_PEN,event); 
         }

         public boolean onTouchPenEraser(View view, MotionEvent event)
         {
            return handleEvent(NTSTYLUS_EVENTTYPE_ERASER,event); 
         } 

         public void onTouchButtonDown(View view, MotionEvent event)
         {
            // Button events carry no position, so the id and both coordinates are sent as zero.
            native_stylusCallback(0,NTSTYLUS_EVENTTYPE_BUTTON,NTSTYLUS_ACTION_TOUCHDOWN, 0,0); 
         }

         public void onTouchButtonUp(View view, MotionEvent event)
         {
            native_stylusCallback(0,NTSTYLUS_EVENTTYPE_BUTTON,NTSTYLUS_ACTION_TOUCHUP, 0,0); 
         }
      });

      // Listen to hover events.      
      mSPenEventLibrary.setSPenHoverListener(mView, new SPenHoverListener()
      {
         public boolean onHover(View view, MotionEvent event)
         {
            return handleEvent(NTSTYLUS_EVENTTYPE_HOVER, event);
         }
 
         public void onHoverButtonDown(View view, MotionEvent event)
         {
            // Hover button changes go through handleEvent with the hover type, so native code sees
            // the event's own action rather than a BUTTON event. The return value is dropped
            // because this method returns void.
            handleEvent(NTSTYLUS_EVENTTYPE_HOVER, event); 
         }
         
         public void onHoverButtonUp(View view, MotionEvent event)
         {
        	 handleEvent(NTSTYLUS_EVENTTYPE_HOVER, event);
         }
      });
   }
}
