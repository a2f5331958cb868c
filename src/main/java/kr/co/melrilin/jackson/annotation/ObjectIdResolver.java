package kr.co.melrilin.jackson.annotation;

/**
 * Abstraction that handles resolution of POJO Object Identity and resolve
 * matching POJO (Java Object) instance, as part of deserialization process
 * (creation from Json content).
 * Used to implement "identity" involved in Object Identity.
 * When serializing Object Identity, implementation is much simpler, and uses
 * {@link ObjectIdGenerator} instead.
 */

public interface ObjectIdResolver
{
    /**
     * Method called to bind given ID to POJO
     *
     * @param id Scoped id for the Object being resolved
     */
    void bindItem(ObjectIdGenerator.IdKey id, Object pojo);


    /**
     * Accessor called when an Object Id is encountered. Since there may be
     * forward references, it is possible that null value is returned;
     * however, for most implementations this will be a simple matter
     * of finding mapping, and returning it.
     *
     * @param id Scoped id for the Object being resolved
     */
    Object resolveId(ObjectIdGenerator.IdKey id);

    /**
     * Method called create an instance that can only be used for deserialization
     */
    ObjectIdResolver newForDeserialization(Object context);

    /**
     * Method called to check whether this ObjectIdResolver can be used for resolving
     * Object Identity during given deserialization.
     *
     * @param resolverType Resolver to check this one against
     */
    boolean canUseFor(ObjectIdResolver resolverType);
}
