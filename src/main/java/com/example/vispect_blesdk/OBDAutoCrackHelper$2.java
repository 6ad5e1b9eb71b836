package com.example.vispect_blesdk;

class OBDAutoCrackHelper$2 implements Runnable {
    final OBDAutoCrackHelper helper;

    OBDAutoCrackHelper$2(OBDAutoCrackHelper obdAutoCrackHelper) {
        this.helper = obdAutoCrackHelper;
    }

    @Override
    public void run() {
        // Marks the filter-out-changed step as the trigger before querying.
        this.helper.isToFilterOutChangedData = true;
        this.helper.getCurBeFilterListSize();
    }
}
