package com.example.vispect_blesdk;

class OBDAutoCrackHelper$3 implements Runnable {
    final OBDAutoCrackHelper helper;

    OBDAutoCrackHelper$3(OBDAutoCrackHelper obdAutoCrackHelper) {
        this.helper = obdAutoCrackHelper;
    }

    @Override
    public void run() {
        // Marks the filter-out-fixed step as the trigger before querying.
        this.helper.isToFilterOutFixedData = true;
        this.helper.getCurBeFilterListSize();
    }
}
