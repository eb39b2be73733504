package camera;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.util.Size;

import androidx.camera.camera2.impl.Camera2ImplConfig;
import androidx.camera.camera2.internal.CameraCaptureSessionStateCallbacks;
import androidx.camera.camera2.internal.CameraDeviceStateCallbacks;
import androidx.camera.core.impl.CaptureConfig;
import androidx.camera.core.impl.Config;
import androidx.camera.core.impl.OptionsBundle;
import androidx.camera.core.impl.SessionConfig;
import androidx.camera.core.impl.UseCaseConfig;

import java.util.List;

/**
 * Camera2 session option unpacker: copies the session settings a use case config carries into a
 * SessionConfig.Builder.
 */
public final class Camera2SessionConfigurator implements SessionConfig.OptionUnpacker {

    public static final Camera2SessionConfigurator INSTANCE = new Camera2SessionConfigurator();

    /**
     * Copies the session settings from config into builder. Callbacks are appended only when not
     * already present, so a repeated call adds no duplicates.
     */
    @Override
    public final void unpack(Size resolution, UseCaseConfig<?> config, SessionConfig.Builder builder) {
        Config implementationOptions;
        int templateType;
        SessionConfig sessionConfig = config.getDefaultSessionConfig(null);
        // Without a session config, the template and options fall back to the empty session
        // config's template and an empty bundle.
        if (sessionConfig != null) {
            CaptureConfig captureConfig = sessionConfig.getRepeatingCaptureConfig();
            List<CameraDevice.StateCallback> deviceCallbacks = sessionConfig.getDeviceStateCallbacks();
            // The builder skips a callback it already holds.
            for (CameraDevice.StateCallback stateCallback : deviceCallbacks) {
                builder.addDeviceStateCallback(stateCallback);
            }
            List<CameraCaptureSession.StateCallback> sessionCallbacks = sessionConfig.getSessionStateCallbacks();
            // Session-config callbacks are added before config's own ones, so they come earlier in
            // each list.
            for (CameraCaptureSession.StateCallback sessionStateCallback : sessionCallbacks) {
                builder.addSessionStateCallback(sessionStateCallback);
            }
            builder.addAllRepeatingCameraCaptureCallbacks(captureConfig.getCameraCaptureCallbacks());
            implementationOptions = captureConfig.getImplementationOptions();
            templateType = captureConfig.getTemplateType();
        } else {
            templateType = SessionConfig.defaultEmptySessionConfig().getRepeatingCaptureConfig().getTemplateType();
            implementationOptions = OptionsBundle.emptyBundle();
        }
        builder.setImplementationOptions(implementationOptions);
        Camera2ImplConfig camera2Config = new Camera2ImplConfig(config);
        // A template set in config under TEMPLATE_TYPE_OPTION overrides the session's template type.
        builder.setTemplateType(camera2Config.getCaptureRequestTemplate(templateType));
        // When config sets no callback, a no-op instance is used, so the lists always gain one
        // entry.
        CameraDevice.StateCallback deviceStateCallback = camera2Config.getDeviceStateCallback(CameraDeviceStateCallbacks.createNoOpCallback());
        builder.addDeviceStateCallback(deviceStateCallback);
        CameraCaptureSession.StateCallback sessionStateCallback = camera2Config.getSessionStateCallback(CameraCaptureSessionStateCallbacks.createNoOpCallback());
        builder.addSessionStateCallback(sessionStateCallback);
        // Request options taken from config are added after the implementation options.
        builder.addImplementationOptions(camera2Config.getCaptureRequestOptions());
    }
}
