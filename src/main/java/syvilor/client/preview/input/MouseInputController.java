/*
 * Turns mouse events on the preview canvas into PreviewCamera target changes: left drag rotates at
 * 0.75 degrees per pixel, middle drag at 0.25, scrolling changes zoom, and two left clicks close
 * together reset the camera. Each handler returns true when it used the event.
 */
package syvilor.client.preview.input;

import syvilor.client.preview.camera.PreviewCamera;

/**
 * Обработка мыши на канвасе 3D-сцены:
 *  - ЛКМ drag: поворот модели (средняя кнопка — то же, но медленнее)
 *  - колесо: зум с clamp
 *  - double-click ЛКМ: сброс камеры
 */
public class MouseInputController {

    private static final double DOUBLE_CLICK_WINDOW_MS = 350;

    private final PreviewCamera camera;
    private long lastClickTime = -1L;

    public MouseInputController(PreviewCamera camera) {
        this.camera = camera;
    }

    public boolean onMouseClicked(double mouseX, double mouseY, int buttonNum) {
        if (buttonNum != 0)
            return false;

        long now = System.currentTimeMillis();
        // A second left click within 350 ms resets the camera; setting lastClickTime back to -1
        // makes a third click start a new pair instead of resetting again.
        if (lastClickTime >= 0 && now - lastClickTime <= DOUBLE_CLICK_WINDOW_MS) {
            camera.reset();
            lastClickTime = -1;
            return true;
        }
        lastClickTime = now;
        return false;
    }

    public boolean onMouseDragged(double mouseX, double mouseY, int buttonNum,
            double dragX, double dragY) {
        if (buttonNum == 0) {
            camera.addYaw((float) dragX * 0.75F);
            camera.addPitch((float) -dragY * 0.75F);
            return true;
        }
        if (buttonNum == 2) {
            camera.addYaw((float) dragX * 0.25F);
            camera.addPitch((float) -dragY * 0.25F);
            return true;
        }
        return false;
    }

    public boolean onMouseScrolled(double scrollDelta) {
        // Scrolling up (positive delta) lowers zoom by 0.15 per notch; PreviewCamera clamps the
        // result.
        camera.addZoom((float) scrollDelta * -0.15F);
        return true;
    }
}
