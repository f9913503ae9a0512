/*
 * Marks a class so that CloudTrackingTransformation instruments its public methods at compile
 * time. SOURCE retention keeps the annotation out of compiled classes.
 */
package com.zaldaria.hapi.cloud.analytics

import java.lang.annotation.ElementType
import java.lang.annotation.Retention
import java.lang.annotation.RetentionPolicy
import java.lang.annotation.Target

import org.codehaus.groovy.transform.GroovyASTTransformationClass

@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
@GroovyASTTransformationClass(classes = [ CloudTrackingTransformation ])
@interface CloudTracked {}
