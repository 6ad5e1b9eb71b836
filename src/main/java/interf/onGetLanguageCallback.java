package interf;

public interface onGetLanguageCallback {
	void onGetLanguage(int lang);
}
