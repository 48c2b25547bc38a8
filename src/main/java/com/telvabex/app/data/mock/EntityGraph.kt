package com.telvabex.app.data.mock

/** A kind of node in the entity graph. */
enum class EntityType { Customer, Product, Order }

/** A node of the entity graph: a customer, product or order, with the label it shows. */
data class Entity(val id: String, val type: EntityType, val label: String)

/** A directed, labelled link between two entities, e.g. customer "ordered" order. */
data class GraphEdge(val fromId: String, val relation: String, val toId: String)

/** The knowledge graph of customers, products and orders. */
interface EntityGraph {
    fun customers(): List<Customer>
    /** Null when no customer has this id. */
    fun customer(id: String): Customer?
    fun products(): List<Product>
    /** Null when no product has this id. */
    fun product(id: String): Product?
    /** Null when no entity has this id. */
    fun entity(id: String): Entity?
    /** The links that start at this entity; empty when there are none. */
    fun edgesFrom(entityId: String): List<GraphEdge>
}
