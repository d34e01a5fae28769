package lanbetor.android.wifiaptoggle;

public class BillingActivity_$IntentBuilder_ {
}
