package lanbetor.android.wifiaptoggle;

public final class BuildConfig {
}
