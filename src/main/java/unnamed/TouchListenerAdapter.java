/*
 * Routes touch events to one of three handlers chosen by kind: a DragStartHelper, a
 * MedicalRecordFragment's gesture detector or a trackpad handler driving a MouseFragment; any
 * other kind returns false. The trackpad case keeps its state in the fragment's fields. A down
 * starts the gesture, moves add scaled deltas to moveAccumX and moveAccumY, and an up or
 * cancel sends what is left as text commands.
 */
package unnamed;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.DragStartHelper;

import com.example.myapplication.MedicalRecordFragment;
import com.example.myapplication.MouseFragment;

public final class TouchListenerAdapter implements View.OnTouchListener {
    public final int kind;
    public final Object obj;

    public TouchListenerAdapter(int kind, Object obj) {
        this.kind = kind;
        this.obj = obj;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (kind) {
            case 0:
                return ((DragStartHelper) obj).onTouch(view, motionEvent);
            case 1:
                return ((MedicalRecordFragment) obj).gestureDetector.onTouchEvent(motionEvent);
            case 2:
                MouseFragment mouseFragment = (MouseFragment) obj;
                MouseMoveSender mouseMoveSender = mouseFragment.moveSender;
                Handler handler = mouseFragment.handler;
                int actionMasked = motionEvent.getActionMasked();
                // Drag mode presses the left button at once, and moveSender is removed before
                // being posted 40 ms later, so only one copy is pending.
                if (actionMasked == MotionEvent.ACTION_DOWN) {
                    mouseFragment.touching = true;
                    mouseFragment.moved = false;
                    mouseFragment.lastX = mouseFragment.downX = motionEvent.getX();
                    mouseFragment.lastY = mouseFragment.downY = motionEvent.getY();
                    if (mouseFragment.dragMode) {
                        mouseFragment.leftDown = true;
                        mouseFragment.sendCommand("=PRESS_LEFT");
                    }
                    handler.removeCallbacks(mouseMoveSender);
                    handler.postDelayed(mouseMoveSender, 40L);
                } else {
                    if (actionMasked != MotionEvent.ACTION_UP) {
                        if (actionMasked == MotionEvent.ACTION_MOVE) {
                            // A move that arrives without a down seen by this listener is consumed
                            // but ignored.
                            if (!mouseFragment.touching) {
                                return true;
                            }
                            float x = motionEvent.getX() - mouseFragment.lastX;
                            float y = motionEvent.getY() - mouseFragment.lastY;
                            float absX = Math.abs(motionEvent.getX() - mouseFragment.downX);
                            // moved is set when the Manhattan distance from the down position
                            // exceeds 12 px, so a slow drag of small steps counts too.
                            if (Math.abs(motionEvent.getY() - mouseFragment.downY) + absX > 12.0f) {
                                mouseFragment.moved = true;
                            }
                            mouseFragment.lastX = motionEvent.getX();
                            mouseFragment.lastY = motionEvent.getY();
                            // Deltas are scaled by 2.5 and rounded, so dx 3.3 and dy -1.2 add 8
                            // and -3, while dx 0.1 and dy 0.1 both round to 0 and add nothing.
                            int scaledX = Math.round(x * 2.5f);
                            int scaledY = Math.round(y * 2.5f);
                            if (scaledX == 0 && scaledY == 0) {
                                return true;
                            }
                            mouseFragment.moveAccumX += scaledX;
                            mouseFragment.moveAccumY += scaledY;
                            return true;
                        }
                        if (actionMasked != MotionEvent.ACTION_CANCEL) {
                            return true;
                        }
                    }
                    // ACTION_UP or ACTION_CANCEL: flush pending movement and finish the gesture
                    if (mouseFragment.touching) {
                        mouseFragment.touching = false;
                        handler.removeCallbacks(mouseMoveSender);
                        // Leftover movement is sent once as "=MOVE:x,y" and the accumulators
                        // reset, so nothing carries into the next gesture.
                        int i2 = mouseFragment.moveAccumX;
                        if (i2 != 0 || mouseFragment.moveAccumY != 0) {
                            int i3 = mouseFragment.moveAccumY;
                            mouseFragment.moveAccumX = 0;
                            mouseFragment.moveAccumY = 0;
                            mouseFragment.sendCommand("=MOVE:" + i2 + "," + i3);
                        }
                        if (mouseFragment.dragMode) {
                            if (mouseFragment.leftDown) {
                                mouseFragment.leftDown = false;
                                mouseFragment.sendCommand("=RELEASE_LEFT");
                            }
                        } else if (!mouseFragment.moved) {
                            mouseFragment.sendCommand("=CLICK_LEFT");
                        }
                    }
                }
                return true;
        }
        return false;
    }
}
