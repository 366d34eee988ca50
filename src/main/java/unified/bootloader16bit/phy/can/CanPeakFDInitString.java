/*
 * Builds one comma-separated parameter string for a CAN FD channel by joining a fixed f_clock
 * entry with a nominal-phase and a data-phase timing string. Each timing string is looked up in a
 * static table keyed by the requested rate. Callers set rates through the nested builder, then
 * call build() and get(). The built object keeps only the two rates and looks them up again on
 * every get().
 */
package unified.bootloader16bit.phy.can;

import java.util.HashMap;

/**
 * CanPeakFDInitString. Builds the initialization string for CAN FD Communication.
 *
 */
class CanPeakFDInitString {

    private Integer nominalRate;
    private Integer dataRate;

    /**
     * Its keys are the only nominal rates that have an entry; each value lists the four nom_
     * parameters in the same order, without a trailing comma.
     */
    private static final HashMap<Integer, String> nominalRateMap;

    /**
     * Its keys are the only data rates that have an entry; each value lists the four data_
     * parameters in the same order.
     */
    private static final HashMap<Integer, String> dataRateMap;

    static {
        nominalRateMap = new HashMap<>();
        nominalRateMap.put(125000, "nom_brp=8," + "nom_tseg1=63," + "nom_tseg2=16," + "nom_sjw=16");
        nominalRateMap.put(250000, "nom_brp=8," + "nom_tseg1=31," + "nom_tseg2=8," + "nom_sjw=8");
        nominalRateMap.put(500000, "nom_brp=4," + "nom_tseg1=31," + "nom_tseg2=8," + "nom_sjw=8");
        nominalRateMap.put(1000000, "nom_brp=2,"+ "nom_tseg1=31,"+ "nom_tseg2=8,"+ "nom_sjw=8");

        dataRateMap = new HashMap<>();
        dataRateMap.put(1538000, "data_brp=2," + "data_tseg1=20," + "data_tseg2=5," + "data_sjw=5");
        dataRateMap.put(2000000, "data_brp=1," + "data_tseg1=31," + "data_tseg2=8," + "data_sjw=8");
        dataRateMap.put(3077000, "data_brp=1," + "data_tseg1=20," + "data_tseg2=5," + "data_sjw=5");
        dataRateMap.put(4000000, "data_brp=4," + "data_tseg1=3," + "data_tseg2=1," + "data_sjw=1");
        dataRateMap.put(5000000, "data_brp=1,"+ "data_tseg1=12,"+ "data_tseg2=3,"+ "data_sjw=3");
        dataRateMap.put(6666667, "data_brp=1," + "data_tseg1=9," + "data_tseg2=2," + "data_sjw=2");
        dataRateMap.put(8000000, "data_brp=1," + "data_tseg1=7," + "data_tseg2=2," + "data_sjw=2");
    }

    /**
     * Unset rates keep the defaults 500000 and 2000000, and each with-method returns the same
     * builder so calls can be chained.
     */
    public static class CANPeakFDInitStringBuilder {
        private Integer nominalRate = 500000;
        private Integer dataRate = 2000000;

        public CANPeakFDInitStringBuilder withNominalRate(Integer nominalRate) {
            this.nominalRate = nominalRate;
            return this;
        }

        public CANPeakFDInitStringBuilder withDataRate(Integer dataRate) {
            this.dataRate = dataRate;
            return this;
        }

        public CanPeakFDInitString build() {
            return new CanPeakFDInitString(this);
        }
    }

    /**
     * The constructor is private, so build() is the only way to get an instance.
     */
    private CanPeakFDInitString(CANPeakFDInitStringBuilder builder) {
        this.nominalRate = builder.nominalRate;
        this.dataRate = builder.dataRate;
    }

    public String get() {
        // With the builder defaults this returns
        // "f_clock=80000000,nom_brp=4,nom_tseg1=31,nom_tseg2=8,nom_sjw=8,data_brp=1,data_tseg1=31,data_tseg2=8,data_sjw=8".
        return "f_clock=80000000," + nominalRateMap.get(nominalRate) + "," + dataRateMap.get(dataRate);
    }

}
