/*
 * Compile-time transformation triggered by CloudTracked. At semantic analysis it visits the
 * annotated class's public methods and inserts, as the first statement of each block body, a
 * static call that reports the declaring class name and the method name to
 * CloudMetricsCollector.collect. A method whose body is not a BlockStatement is left unchanged.
 */
package com.zaldaria.hapi.cloud.analytics

import groovy.transform.CompileStatic
import groovy.transform.PackageScope

import org.codehaus.groovy.ast.ASTNode
import org.codehaus.groovy.ast.ClassHelper
import org.codehaus.groovy.ast.ClassNode
import org.codehaus.groovy.ast.MethodNode
import org.codehaus.groovy.ast.stmt.BlockStatement
import org.codehaus.groovy.ast.stmt.Statement
import org.codehaus.groovy.ast.tools.GeneralUtils
import org.codehaus.groovy.control.CompilePhase
import org.codehaus.groovy.control.SourceUnit
import org.codehaus.groovy.transform.AbstractASTTransformation
import org.codehaus.groovy.transform.GroovyASTTransformation

@CompileStatic
@GroovyASTTransformation(phase = CompilePhase.SEMANTIC_ANALYSIS)
class CloudTrackingTransformation extends AbstractASTTransformation {

    void visit(ASTNode[] nodes, SourceUnit source) {
        // nodes[0] is the annotation and nodes[1] is the annotated node, which CloudTracked's TYPE
        // target limits to a class.
        final ClassNode classNode = nodes[1] as ClassNode
        classNode.methods.findAll { it.isPublic() }
            .each { transform(it)}
    }

    // prepends a CloudMetricsCollector.collect call to the method body
    @PackageScope
    final void transform(MethodNode methodNode) {
        Statement code = methodNode.code
        if (code instanceof BlockStatement) {
            // Inserting at index 0 records the call before any early return or exception in the
            // body can skip it.
            code.statements.add(0, trackingStatementFor(methodNode))
        }
    }

    private Statement trackingStatementFor(MethodNode methodNode) {
        // Both names are baked in as constants at compile time, so method bar of class a.Foo
        // always compiles to collect("a.Foo", "bar").
        GeneralUtils.stmt(
            GeneralUtils.callX(
                ClassHelper.makeCached(CloudMetricsCollector),
                "collect",
                GeneralUtils.args(GeneralUtils.constX(methodNode.declaringClass.name), GeneralUtils.constX(methodNode.name))
            )
        )
    }

}
