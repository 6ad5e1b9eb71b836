package com.example.vispect_blesdk;

class OBDAutoCrackHelper$1 implements Runnable {
    final OBDAutoCrackHelper helper;

    OBDAutoCrackHelper$1(OBDAutoCrackHelper obdAutoCrackHelper) {
        this.helper = obdAutoCrackHelper;
    }

    @Override
    public void run() {
        // Marks the whole-CAN-data step as the trigger before querying.
        this.helper.isGetAllCANDataList = true;
        this.helper.getCurBeFilterListSize();
    }
}
