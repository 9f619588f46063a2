package com.lorvavik.phone.commons.initialization

interface InitializationVisitor {

    /**
     * Each visitor acts only on components that implement its phase.
     */
    fun visit(behave: InitializationBehave)

}
