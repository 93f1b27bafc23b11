// Stand-in for the dictionary library's knowledge instance that the server hands its programs.
package com.dassault_systemes.knowledge_itfs;

public interface IKweInstance
{
}
