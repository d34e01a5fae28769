package lanbetor.android.wifiaptoggle;

public final class R$style
{
}
