/*
 * Turns a touch pad, six mouse buttons and a drag switch into command strings sent through the
 * host MainActivity, and shows whether the remote device is ready. Each listener is given this
 * fragment. Its public fields hold the pointer state: last touch position, touch, move, drag and
 * left-button flags, and the movement accumulators. It also holds a main-thread Handler and its
 * move sender. sendCommand forwards a command and refreshes the status line. Before the view
 * goes away, onDestroyView cancels the pending move sender and releases a held left button.
 */
package com.example.myapplication;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import unnamed.DragSwitchCheckListener;
import unnamed.MouseButtonClickListener;
import unnamed.MouseMoveSender;
import unnamed.TouchListenerAdapter;

public class MouseFragment extends Fragment {
    public View touchPad;
    public TextView statusView;
    public Switch swDrag;
    /**
     * Bound to the main looper, so posted tasks run on the UI thread. onDestroyView removes
     * moveSender from it.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    public float lastX = 0;
    public float lastY = 0;
    public float downX = 0;
    public float downY = 0;
    public boolean touching = false;
    public boolean moved = false;
    public boolean dragMode = false;
    public boolean leftDown = false;
    public int moveAccumX = 0;
    public int moveAccumY = 0;
    public final MouseMoveSender moveSender = new MouseMoveSender(this);

    /**
     * Does nothing while the fragment is detached, because getActivity then returns null.
     * Otherwise the status line is refreshed after every send.
     */
    public final void sendCommand(String cmd) {
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            activity.sendControlCommand(cmd);
            updateStatus();
        }
    }

    public final void updateStatus() {
        if (statusView == null) return;
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null && activity.isRemoteReady()) {
            statusView.setText("设备已连接，鼠标指令可直接生效" + (dragMode ? "（拖拽模式已开启，按住触控板=按住左键）" : ""));
            statusView.setTextColor(0xFF2F7D1A);
            return;
        }
        statusView.setText("未连接设备：请先在主界面连接并激活 ESP32");
        statusView.setTextColor(0xFFC0392B);
    }

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mouse, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        touchPad = view.findViewById(R.id.mouse_pad);
        statusView = view.findViewById(R.id.tv_mouse_status);
        swDrag = view.findViewById(R.id.switch_mouse_drag);
        touchPad.setOnTouchListener(new TouchListenerAdapter(2, this));
        Button btnL = view.findViewById(R.id.btn_mouse_left);
        Button btnD = view.findViewById(R.id.btn_mouse_double);
        Button btnR = view.findViewById(R.id.btn_mouse_right);
        Button btnM = view.findViewById(R.id.btn_mouse_middle);
        Button btnU = view.findViewById(R.id.btn_mouse_up);
        Button btnDn = view.findViewById(R.id.btn_mouse_down);

        // The second argument tells the shared listener class which of the six buttons it serves,
        // 0 through 5 in the order listed.
        btnL.setOnClickListener(new MouseButtonClickListener(this, 0));
        btnD.setOnClickListener(new MouseButtonClickListener(this, 1));
        btnR.setOnClickListener(new MouseButtonClickListener(this, 2));
        btnM.setOnClickListener(new MouseButtonClickListener(this, 3));
        btnU.setOnClickListener(new MouseButtonClickListener(this, 4));
        btnDn.setOnClickListener(new MouseButtonClickListener(this, 5));
        swDrag.setOnCheckedChangeListener(new DragSwitchCheckListener(1, this));
        updateStatus();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateStatus();
    }

    @Override
    public void onDestroyView() {
        // 停止所有可能残留的操作，避免执行到销毁后的用户页面
        handler.removeCallbacks(moveSender);
        // The flag is cleared before the release is sent, so a held press is released at most
        // once. This runs before super.onDestroyView, so the status update inside sendCommand
        // still has its view.
        if (leftDown) {
            leftDown = false;
            sendCommand("=RELEASE_LEFT");
        }
        super.onDestroyView();
    }
}
