package interf;

public interface OBDAutoCrackCallback {
	void onStartGetAllCANDataListSuccess();

	void onStartGetAllCANDataListFailed();

	void onStartFilterOutChangedDataSuccess();

	void onStartFilterOutChangedDataFailed();

	void onStartToFilterOutFixedDataSuccess();

	void onStartToFilterOutFixedDataFailed();

	void onRestartToCrackSuccess();

	void onRestartToCrackFailed();

	void onStartReviewSuccess();

	void onStartReviewFailed();
}
