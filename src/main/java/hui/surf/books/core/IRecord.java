package hui.surf.books.core;

/** Marker interface for records. */
public interface IRecord
{
};
