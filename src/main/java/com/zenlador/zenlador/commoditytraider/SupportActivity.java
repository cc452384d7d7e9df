package com.zenlador.zenlador.commoditytraider;

/**
 * Shows the support address, which opens in another app when tapped.
 */
public class SupportActivity extends ChatActivity {

    public SupportActivity() {
        super(R.string.toolbar_support, MainToolbar.ItemId.SUPPORT, R.string.support_help_message,
                R.string.support_address);
    }
}
