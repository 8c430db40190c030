// Stand-in for the vendor framework's CardInfo: describes a SIM slot; the single-SIM stand-in
// keeps no per-card data.
package com.zenlalio.android.telephony;

public class CardInfo {
}
