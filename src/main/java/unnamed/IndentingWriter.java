package unnamed;

public final class IndentingWriter extends IndentingWriterBase {
	public final JsonCodec format;
	public int indentLevel;

	public IndentingWriter(JsonOutput writer, JsonCodec json) {
		super(writer);
		this.format = json;
	}

	@Override
	public final void indent() {
		// Setting writingFirst means the first item after an opening bracket gets no leading
		// newline.
		this.writingFirst = true;
		this.indentLevel++;
	}

	@Override
	public final void nextItem() {
		this.writingFirst = false;
		JsonOutput output = (JsonOutput) this.writer;
		output.write("\n");
		int i = this.indentLevel;
		// Writes prettyPrintIndent indentLevel times. For example, level 2 with a four-space
		// indent gives eight spaces.
		for (int i2 = 0; i2 < i; i2++) {
			String indent = this.format.configuration.prettyPrintIndent;
			output.write(indent);
		}
	}

	@Override
	public final void nextItemIfNotFirst() {
		if (this.writingFirst) {
			this.writingFirst = false;
		} else {
			nextItem();
		}
	}

	@Override
	public final void space() {
		print(' ');
	}

	@Override
	public final void unIndent() {
		this.indentLevel--;
	}
}
