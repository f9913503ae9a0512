/*
 * Annotation that marks a type with the interface it implements and hands it to
 * ImplementsTransformation at compile time.
 */
package com.elvera.scriptrunner.hapi.annotation

import java.lang.annotation.ElementType
import java.lang.annotation.Retention
import java.lang.annotation.RetentionPolicy
import java.lang.annotation.Target

import org.codehaus.groovy.transform.GroovyASTTransformationClass

/**
 * SOURCE retention drops the annotation after compilation, so only the AST transformation sees it,
 * never runtime reflection.
 */
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
@GroovyASTTransformationClass(classes = ImplementsTransformation)
@interface Implements {
    Class parentInterface()
}
