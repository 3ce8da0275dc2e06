/*
 * Maps a Java class model to a Kotlin class descriptor. Source classes come from the resolver
 * cache by qualified name. Top-level classes go through the first package fragment of their parent
 * package. Nested classes resolve their outer class first and look up their simple name in its
 * inner-classes scope. A miss at any step yields null.
 */
package rentato

import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.incremental.components.NoLookupLocation
import kotlin.reflect.jvm.internal.impl.load.java.components.JavaResolverCache
import kotlin.reflect.jvm.internal.impl.load.java.lazy.LazyJavaPackageFragmentProvider
import kotlin.reflect.jvm.internal.impl.load.java.structure.JavaClass
import kotlin.reflect.jvm.internal.impl.load.java.structure.LightClassOriginKind

internal class JavaClassResolver(
    val packageFragmentProvider: LazyJavaPackageFragmentProvider,
    private val javaResolverCache: JavaResolverCache
) {
    fun resolveClass(javaClass: JavaClass): ClassDescriptor? {
        val fqName = javaClass.fqName
        // A cache miss returns null here rather than falling through.
        if (fqName != null && javaClass.lightClassOriginKind == LightClassOriginKind.SOURCE) {
            return javaResolverCache.getClassResolvedFromSource(fqName)
        }

        val outerClass = javaClass.outerClass
        // 不是内部类
        if (outerClass == null) {
            if (fqName == null) return null
            // For a.b.C, parent() gives a.b.
            val packageFragment = packageFragmentProvider.getPackageFragments(fqName.parent()).firstOrNull()
            return packageFragment?.f(javaClass)
        }

        // 是内部类
        val outerClassDescriptor = resolveClass(outerClass)
        val innerClassesScope = outerClassDescriptor?.unsubstitutedInnerClassesScope
        val contributedClassifier = innerClassesScope
            ?.getContributedClassifier(javaClass.name, NoLookupLocation.FROM_JAVA_LOADER)

        // A classifier of any other kind gives null.
        return contributedClassifier as? ClassDescriptor
    }
}
