/*
 * Immutable bundle of a source, two model mappers, a calendar spec and an optional count. Only
 * source, calendar and count are exposed through the base type's getters; the two mappers are read
 * straight from the public fields.
 */
package unnamed;

public final class SourceState extends BaseSourceState {
    public final ConcreteSource source;
    public final ModelMapper first;
    public final ModelMapper second;
    public final CalendarSpec calendar;
    public final Integer count;

    @Override
    public final CalendarSpec getCalendar() {
        return this.calendar;
    }

    @Override
    public final Integer getCount() {
        return this.count;
    }

    @Override
    public final Source getSource() {
        return this.source;
    }

    public SourceState(ConcreteSource concreteSource, ModelMapper modelMapper, ModelMapper modelMapper2, CalendarSpec calendarSpec, Integer count) {
        this.source = concreteSource;
        this.first = modelMapper;
        this.second = modelMapper2;
        this.calendar = calendarSpec;
        this.count = count;
    }
}
