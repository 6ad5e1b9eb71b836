package bean;

/** One entry of the filtered CAN list: its function table id as hex text and its index. */
public class OBDAutoCrackElement {
	private final String id;
	private final int index;

	public OBDAutoCrackElement(String id, int index) {
		this.id = id;
		this.index = index;
	}

	public String getId() {
		return id;
	}

	public int getIndex() {
		return index;
	}
}
