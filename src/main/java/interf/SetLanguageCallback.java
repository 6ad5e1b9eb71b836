package interf;

public interface SetLanguageCallback {
	void onSetLanguage(boolean success);
}
