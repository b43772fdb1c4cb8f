/*
 * Pretty-printing composer for JSON output. indent and unIndent track the nesting depth, and
 * nextItem begins each item on a new line followed by the configured indent string, repeated once
 * per level. The writingFirst flag skips the line break before the first item after an indent.
 */
package unnamed;

import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.internal.Composer;
import kotlinx.serialization.json.internal.InternalJsonWriter;

public final class IndentingWriter extends Composer {
	public final Json format;
	public int indentLevel;

	public IndentingWriter(InternalJsonWriter writer, Json json) {
		super(writer);
		this.format = json;
	}

	@Override
	public final void indent() {
		setWritingFirst(true);
		this.indentLevel++;
	}

	@Override
	public final void nextItem() {
		setWritingFirst(false);
		InternalJsonWriter output = this.writer;
		output.write("\n");
		int indentLevel = this.indentLevel;
		// Example: at level 2 with a two-space indent string, four spaces follow the newline.
		for (int i = 0; i < indentLevel; i++) {
			String indent = this.format.getConfiguration().getPrettyPrintIndent();
			output.write(indent);
		}
	}

	@Override
	public final void nextItemIfNotFirst() {
		if (getWritingFirst()) {
			setWritingFirst(false);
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
