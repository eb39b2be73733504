package camera;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;

import java.util.List;

public final class Camera2SessionConfigurator implements v.u0_2.d {

    public static final Camera2SessionConfigurator INSTANCE = new Camera2SessionConfigurator();

    /**
     * Copies the session settings from config into builder. Callbacks are appended only when not
     * already present, so a repeated call adds no duplicates.
     */
    @Override // v.u0_2.d
    public final void a(v.b1_2<?> config, v.u0_2.b_2 builder) {
        v.w_2 implementationOptions;
        int templateType;
        v.u0_2 sessionConfig = config.u();
        // Without a session config, the template and options fall back to v.u0_2.a() and v.p0.u.
        if (sessionConfig != null) {
            v.t_2 captureConfig = sessionConfig.f;
            int sessionTemplateType = captureConfig.c;
            List<CameraDevice.StateCallback> deviceCallbacks = sessionConfig.b;
            List<CameraDevice.StateCallback> builderDeviceCallbacks = builder.c;
            for (CameraDevice.StateCallback stateCallback : deviceCallbacks) {
                if (!builderDeviceCallbacks.contains(stateCallback)) {
                    builderDeviceCallbacks.add(stateCallback);
                }
            }
            List<CameraCaptureSession.StateCallback> sessionCallbacks = sessionConfig.c;
            List<CameraCaptureSession.StateCallback> builderSessionCallbacks = builder.d;
            // Session-config callbacks are added before config's own ones, so they come earlier in
            // each list.
            for (CameraCaptureSession.StateCallback sessionStateCallback : sessionCallbacks) {
                if (!builderSessionCallbacks.contains(sessionStateCallback)) {
                    builderSessionCallbacks.add(sessionStateCallback);
                }
            }
            v.t_2.a_2 captureBuilder = builder.b;
            captureBuilder.a(captureConfig.d);
            implementationOptions = captureConfig.b;
            templateType = sessionTemplateType;
        } else {
            templateType = v.u0_2.a().f.c;
            implementationOptions = v.p0.u;
        }
        v.t_2.a_2 captureBuilder = builder.b;
        captureBuilder.getClass();
        captureBuilder.b = v.m0_2.D(implementationOptions);
        // A template set in config under n.a_2.t overrides the session's template type.
        captureBuilder.c = (Integer) config.a(n.a_2.t, Integer.valueOf(templateType));
        // When config sets no callback, a new default instance is used, so the lists always gain
        // one entry.
        CameraDevice.StateCallback deviceStateCallback = config.a(n.a_2.u, new o.g0());
        List<CameraDevice.StateCallback> deviceCallbackList = builder.c;
        if (!deviceCallbackList.contains(deviceStateCallback)) {
            deviceCallbackList.add(deviceStateCallback);
        }
        CameraCaptureSession.StateCallback sessionStateCallback = config.a(n.a_2.v_3, new o.e0_2());
        List<CameraCaptureSession.StateCallback> sessionCallbackList = builder.d;
        if (!sessionCallbackList.contains(sessionStateCallback)) {
            sessionCallbackList.add(sessionStateCallback);
        }
        CameraCaptureSession.CaptureCallback captureCallback = config.a(n.a_2.w, new o.w_2());
        builder.a(new o.k0(captureCallback));
        v.m0_2 eventCallbackOptions = v.m0_2.C();
        // The n.a_2.x value from config is copied, with an empty n.c_2 as the fallback.
        eventCallbackOptions.E(n.a_2.x, config.a(n.a_2.x, new n.c_2(new n.b_2[0])));
        captureBuilder.c(eventCallbackOptions);
        t.f_2.a_2 requestOptionsBuilder = t.f_2.a_2.c(config);
        // Request options taken from config are added after the event options.
        captureBuilder.c(new t.f_2(v.p0.B(requestOptionsBuilder.a)));
    }
}
