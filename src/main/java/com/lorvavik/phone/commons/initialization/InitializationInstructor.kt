/*
 * Registers initialization components and runs each phase over them through the matching visitor.
 * initFirst must run before any phase method or isAuth, since reading a lateinit visitor earlier
 * throws. The instructor implements all three phases itself, so it can be driven like a component.
 */
package com.lorvavik.phone.commons.initialization

import android.content.Context

object InitializationInstructor : InitializationBehave.PreInit, InitializationBehave.Authorize, InitializationBehave.Init {

    /**
     * Adding the same component twice keeps one entry, and iteration order is not guaranteed to
     * follow insertion order.
     */
    private val components = HashSet<InitializationBehave>()
    private lateinit var preInitVisitor: InitializationForPreInit
    private lateinit var authorizeVisitor: InitializationForAuthorize
    private lateinit var initVisitor: InitializationForInit

    fun initFirst(context: Context) {
        preInitVisitor = InitializationForPreInit(context)
        authorizeVisitor = InitializationForAuthorize(context)
        initVisitor = InitializationForInit(context)
    }

    fun addComponent(component: InitializationBehave) {
        components.add(component)
    }

    /**
     * The context argument is unused; components receive the context given to initFirst.
     */
    override fun preInit(context: Context) {
        components.filterIsInstance<InitializationBehave.PreInit>().forEach {
            preInitVisitor.visit(it)
        }
    }

    override fun authorize(context: Context, auth: Boolean) {
        // The flag is stored on the visitor first, so each component receives it and isAuth later
        // reports the last value passed.
        authorizeVisitor.auth = auth
        components.filterIsInstance<InitializationBehave.Authorize>().forEach {
            authorizeVisitor.visit(it)
        }
    }

    override fun init(context: Context) {
        components.filterIsInstance<InitializationBehave.Init>().forEach {
            initVisitor.visit(it)
        }
    }

    override fun accept(visitor: InitializationVisitor) {
        visitor.visit(this)
    }

    fun isAuth() = authorizeVisitor.auth
}
