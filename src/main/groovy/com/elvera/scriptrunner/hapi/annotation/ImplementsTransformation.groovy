/*
 * Checks at compile time that the annotated class has public methods matching every abstract
 * method of the interface named by the annotation's parentInterface member, and fails compilation
 * otherwise. It first builds a map from the interface's type-parameter names to the concrete types
 * given in the annotation. It then filters public methods by name, by parameter count and types,
 * and by return type, with each comparison going through areTypesCompatible and that map. All
 * mismatches are gathered and thrown together as one exception.
 */
package com.elvera.scriptrunner.hapi.annotation

import groovy.transform.CompileStatic
import groovy.transform.PackageScope
import org.codehaus.groovy.ast.ASTNode
import org.codehaus.groovy.ast.AnnotationNode
import org.codehaus.groovy.ast.ClassNode
import org.codehaus.groovy.ast.GenericsType
import org.codehaus.groovy.ast.MethodNode
import org.codehaus.groovy.ast.Parameter
import org.codehaus.groovy.ast.tools.GeneralUtils
import org.codehaus.groovy.control.CompilePhase
import org.codehaus.groovy.control.SourceUnit
import org.codehaus.groovy.transform.ASTTransformation
import org.codehaus.groovy.transform.GroovyASTTransformation

@CompileStatic
@GroovyASTTransformation(phase = CompilePhase.CANONICALIZATION)
class ImplementsTransformation implements ASTTransformation {
	/**
	 * nodes[0] is the annotation and nodes[1] the class carrying it, per Groovy's local AST
	 * transformation contract.
	 */
	void visit(ASTNode[] nodes, SourceUnit sourceUnit) {
		AnnotationNode annotationNode = (AnnotationNode) nodes[0]
		ClassNode classNode = (ClassNode) nodes[1]

		ClassNode parentInterface = annotationNode.getMember("parentInterface").getType()

		// Maps parametrized names (like T and K from Serializer<T,K>) to proper types ([Channel, String]). This map will be used to
		// match types used in the implementation when they differ from the interface
		Map<String, ClassNode> genericsTypeMap = extractParametrizedNamesToTypes(parentInterface, classNode)
		// Only public methods can satisfy an interface method; non-public ones with a matching
		// name are ignored.
		List<MethodNode> publicMethods = classNode.getMethods().findAll { it.isPublic() }
		List errors = []

		parentInterface.getAbstractMethods().forEach { MethodNode abstractMethod ->
			List<MethodNode> publicMethodsWithTheSameName = publicMethods.findAll { MethodNode publicMethod ->
				publicMethod.getName() == abstractMethod.getName()
			}
			if (publicMethodsWithTheSameName.size() == 0) {
				errors.add("Method ${abstractMethodText(abstractMethod, genericsTypeMap)} doesn't exist in class ${classNode.getName()}")
				// Returning from the closure moves on to the next abstract method, so one message
				// is recorded per missing method.
				return
			}

			List<MethodNode> methodsWithTheSameNameAndParameters = publicMethodsWithTheSameName.findAll { MethodNode publicMethod ->
				int publicParametersCount = publicMethod.getParameters().size()
				int interfaceParametersCount = abstractMethod.getParameters().size()

				if (publicParametersCount != interfaceParametersCount) {
					return false
				}
				// A zero-argument method with equal counts matches on name alone.
				if (interfaceParametersCount == 0) {
					return true
				}

				// every parameter must be compatible
				Boolean typesCompatible = true
				publicMethod.getParameters().eachWithIndex { Parameter parameter, int i ->
					Parameter matchingAbstractParameter = abstractMethod.getParameters()[i]
					typesCompatible = typesCompatible && areTypesCompatible(matchingAbstractParameter.getType(), parameter.getType(), genericsTypeMap)
					return typesCompatible
				}

				return typesCompatible
			}

			if (!methodsWithTheSameNameAndParameters) {
				errors.add("Method ${abstractMethod.getText()} has different parameters in class ${classNode.getName()}")
				return
			}
			// Several overloads may pass the parameter check; one with a compatible return type is
			// enough.
			boolean anyMethodsWithSameReturnType = methodsWithTheSameNameAndParameters.any { MethodNode publicMethod ->
				areTypesCompatible(abstractMethod.getReturnType(), publicMethod.getReturnType(), genericsTypeMap)
			}
			if (!anyMethodsWithSameReturnType) {
				errors.add("Method ${abstractMethod.getText()} has a different return type in class ${classNode.getName()}")
			}
		}
		// Reporting every mismatch at once lets the user see all problems in a single compile.
		if (errors) {
			String errorMessage = errors.join("\n")
			throw new Exception(errorMessage)
		}
	}

	/**
	 * typeA comes from the interface and typeB from the implementation. With generics, B's raw
	 * type must be or implement A, and each of B's type arguments must derive from A's argument at
	 * the same index, resolved through the map when A's argument is a type-parameter name.
	 * Example: interface List<T> with T mapped to Channel against implementation List<Channel>
	 * passes, since Channel derives from Channel.
	 */
	boolean areTypesCompatible(ClassNode typeA, ClassNode typeB, Map<String, ClassNode> genericsTypeMap) {
		if (typeB.isUsingGenerics()) {
			Boolean typeCompatible = GeneralUtils.isOrImplements(typeB, typeA)

			GenericsType[] genericTypesFromB = typeB.getGenericsTypes()
			GenericsType[] genericTypesFromA = typeA.getGenericsTypes()

			genericTypesFromA.eachWithIndex { GenericsType genericTypeFromA, int i ->
				ClassNode correspondingTypeInB = genericTypesFromB[i].getType()

				boolean typeHasMatchInGenericsMap = genericsTypeMap.keySet().contains(genericTypeFromA.getName())
				if (typeHasMatchInGenericsMap) {
					ClassNode mappedType = genericsTypeMap[genericTypeFromA.getName()]
					typeCompatible = typeCompatible && correspondingTypeInB.isDerivedFrom(mappedType)
				} else {
					typeCompatible = typeCompatible && correspondingTypeInB.isDerivedFrom(genericTypeFromA.getType())
				}
				return typeCompatible
			}
			return typeCompatible
		}
		// A bare type parameter such as T is swapped for its mapped type, e.g. Channel, before
		// comparison; other types are compared as declared.
		ClassNode typeToCheck = genericsTypeMap[typeA.getUnresolvedName()] ?: typeA
		return typeB.isDerivedFrom(typeToCheck) || GeneralUtils.isOrImplements(typeB, typeToCheck)
	}

	private Map<String, ClassNode> extractParametrizedNamesToTypes(ClassNode parentInterface, ClassNode annotatedClass) {
		// redirect() gives the declaration with placeholder names (T, K), while parentInterface
		// itself carries the concrete arguments (Channel, String); pairing them by index builds
		// the map.
		ClassNode interfaceDeclaration = parentInterface.redirect()
		GenericsType[] interfaceGenericTypes = interfaceDeclaration.getGenericsTypes() ?: new GenericsType[0]
		GenericsType[] implementationTypes = parentInterface.getGenericsTypes() ?: new GenericsType[0]

		// A count mismatch fails the assertion, which stops the transformation with this message.
		assert interfaceGenericTypes.size() == implementationTypes.size():
					"Class ${annotatedClass.getText()} has different parameterized types than interface ${parentInterface.getText()}"

		LinkedHashMap<String, ClassNode> parametrizedNamesToTypes = [:]
		interfaceGenericTypes.eachWithIndex { GenericsType interfaceGenericType, int i ->
			parametrizedNamesToTypes.put(interfaceGenericType.getName(), implementationTypes[i].getType())
		}
		return parametrizedNamesToTypes
	}

	/**
	 * Replaces type-parameter names surrounded by spaces in the signature text, e.g. " T " becomes
	 * " Channel ", so names inside other identifiers are untouched.
	 */
	@PackageScope final String abstractMethodText(MethodNode abstractMethod, Map<String, ClassNode> genericTypes) {
		String methodSignature = abstractMethod.getText()
		genericTypes.entrySet().forEach { entry ->
			methodSignature = methodSignature.replaceAll(" ${entry.getKey()} ", " ${entry.getValue().getName()} ")
		}
		return methodSignature
	}
}
