package ui;

/**
 * The game speed handed with message 8016 to the single-game speed dialog.
 */
public class SpeedSetting {
    public float value;

    public SpeedSetting(float value) {
        this.value = value;
    }
}
