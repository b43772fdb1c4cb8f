/*
 * Pairs one main parser with a list of alternatives. Parsing goes only through the main parser.
 * The alternatives matter only when the step is turned into nodes, compared or printed.
 */
package unnamed;

import java.util.ArrayList;

public final class AlternativesParsing implements ParsingStep {
    public final Parser parser;
    public final ArrayList alternatives;

    public AlternativesParsing(Parser parser, ArrayList alternatives) {
        this.parser = parser;
        this.alternatives = alternatives;
    }

    @Override
    public final ParseResult parse() {
        return this.parser.parse();
    }

    @Override
    public final AlternativeNode toNodes() {
        // Nodes are gathered in order: the main parser's node first, then one per alternative in
        // list order. An empty list still yields an ALTERNATIVES node with one entry.
        ListBuilder listBuilder = new ListBuilder(10);
        listBuilder.add(this.parser.toNodes());
        ArrayList alternatives = this.alternatives;
        int size = alternatives.size();
        int i = 0;
        while (i < size) {
            Object alternative = alternatives.get(i);
            i++;
            // Each list element is cast to Alternative, so any other entry throws
            // ClassCastException here.
            listBuilder.add(((Alternative) alternative).toNodes());
        }
        ListBuilder build = StringUtils.buildList(listBuilder);
        return new AlternativeNode(NodeKinds.ALTERNATIVES, build);
    }

    @Override
    public final boolean equals(Object obj) {
        return (obj instanceof AlternativesParsing) && this.parser.equals(((AlternativesParsing) obj).parser) && this.alternatives.equals(((AlternativesParsing) obj).alternatives);
    }

    @Override
    public final int hashCode() {
        return (this.parser.inner.hashCode() * 31) + this.alternatives.hashCode();
    }

    @Override
    public final String toString() {
        return "AlternativesParsing(" + this.alternatives + ")";
    }
}
