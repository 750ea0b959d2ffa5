package nl.norlatec.capacitor.sunshineconversations.capacitorsunshineconversations;

public final class R {
    private R() {}
}
